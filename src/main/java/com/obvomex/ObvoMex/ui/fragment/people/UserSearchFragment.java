package com.obvomex.ObvoMex.ui.fragment.people;

/**
 * J24, action 122: the user search (J25) inside the profile screens.
 */
public class UserSearchFragment extends EnhancedUserSearchFragment {
}
