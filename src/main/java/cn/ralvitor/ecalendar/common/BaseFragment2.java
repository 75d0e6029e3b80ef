/*
 * An empty Fragment subclass that adds no fields or methods.
 */
package cn.ralvitor.ecalendar.common;

import android.support.v4.app.Fragment;


public class BaseFragment2 extends Fragment {
}
