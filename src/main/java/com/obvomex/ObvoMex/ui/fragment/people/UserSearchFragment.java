package com.obvomex.ObvoMex.ui.fragment.people;

/**
 * The profile screen's action 122: the user search inside the profile screens.
 */
public class UserSearchFragment extends EnhancedUserSearchFragment {
}
