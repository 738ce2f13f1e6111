package androidx.databinding;

/**
 * Normally written by the data-binding compiler: the mapper DataBindingUtil creates, joining the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obvomex.ObvoMex.DataBinderMapperImpl());
    }
}
