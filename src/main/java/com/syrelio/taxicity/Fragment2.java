/*
 * An empty fragment on the platform's android.app.Fragment base, adding no behaviour.
 */
package com.syrelio.taxicity;

import android.app.Fragment;

public class Fragment2 extends Fragment {
}
