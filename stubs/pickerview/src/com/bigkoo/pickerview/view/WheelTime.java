// Stand-in for Android-PickerView 4.1.x (com.contrarywind:Android-PickerView, not served by the registry):
// the date format that the picker library offers to its callers.
package com.bigkoo.pickerview.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
