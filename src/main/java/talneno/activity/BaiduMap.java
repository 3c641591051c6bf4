/*
 * An activity that only calls the superclass onCreate and sets no layout; nothing here reads its
 * fields.
 */
package talneno.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioGroup;

public class BaiduMap extends Activity {	

    Button button ;
    RadioGroup.OnCheckedChangeListener checkedListener;
    boolean enabled = true;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
