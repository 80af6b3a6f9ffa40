/*
 * Declares a fragment type with no members beyond those inherited from ClubBaseFragment.
 */
package com.tortemex.campus.fragments;

import com.tortemex.campus.ClubBaseFragment;

public class MzoneLoginFragment extends ClubBaseFragment {

}
