package com.obvomex.ObvoMex.ui.home;

/**
 * The home screen's fragment. The home is the mosaic of tiles, so this is MosaicHomeFragment
 * under the home's own name.
 */
public class HomeFragment extends MosaicHomeFragment {
}
