package talneno.news;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Makes one page fragment per news channel, in channel order. */
public interface FragmentProvider {
    ArrayList<Fragment> createFragments(List<Map<String, String>> channels);
}
