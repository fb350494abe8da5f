/*
 * A fragment with no members of its own, relying entirely on Fragment defaults.
 */
package com.dalritro.ierp.frame.fragment;

import android.support.v4.app.Fragment;

public class EmptyFragment extends Fragment {
}
