package app.forecast.adapters;

import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.info.weather.forecast.fragment.WeatherFragment;
import com.info.weather.forecast.model.loc.Address;

import java.util.ArrayList;

/**
 * With n > 1 addresses the pager has n + 2 pages. Page 0 mirrors the last address and page n + 1
 * mirrors the first, so paging can wrap. Example n = 3: pages 0..4 map to addresses 2, 0, 1, 2, 0.
 */
public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList addresses = new ArrayList();
    SparseArray fragments = new SparseArray();
    private boolean wrapAround = true;

    public WeatherPagerAdapter(FragmentManager fm, ArrayList addresses) {
        super(fm);
        this.addresses = addresses;
        if (this.addresses == null) {
            this.addresses = new ArrayList();
        }
        resetFragmentSlots();
    }

    // With more than one address, two extra pages mirror the last and first address for wrap-around paging.
    private void resetFragmentSlots() {
        // Each page position gets an empty slot so getItem(int) can create its fragment on first
        // request.
        this.fragments.clear();
        int total = this.addresses.size();
        int cnt = total;
        if (total > 1) {
            cnt += 2;
        }
        for (int i = 0; i < cnt; i++) {
            this.fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int index = getAddressIndex(position);
        // Fragments are cached by page position, so a mirror page gets its own fragment, separate
        // from the real page for the same address.
        if (this.fragments.get(position) == null) {
            this.fragments.put(position, WeatherFragment.newInstance((Address) this.addresses.get(index), position != 1, index));
        }
        return (Fragment) this.fragments.get(position);
    }

    public int getAddressCount() {
        if (this.addresses == null) {
            return 0;
        }
        return this.addresses.size();
    }

    /**
     * With one address, page 0 maps to index 0 because total - 1 is 0.
     */
    public int getAddressIndex(int position) {
        int total = this.addresses.size();
        if (position == 0) {
            return total - 1;
        }
        if (position == total + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    public int getCount() {
        int total = this.addresses.size();
        if (total > 1) {
            return total + 2;
        }
        return total;
    }

    public void notifyPageSelected(int position) {
        boolean isRealPage = false;
        int total = this.addresses.size();
        // With a single address there are no mirror pages, so page 0 is real.
        if (total == 1 || (position != 0 && position != total + 1)) {
            isRealPage = true;
        }
        if (this.fragments.get(position) != null && isRealPage) {
            ((WeatherFragment) this.fragments.get(position)).showAdOrRadar();
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void setPageAddress(int position) {
        int total = this.addresses.size();
        int selectedAddressIndex;
        boolean isRealPage;
        if (total == 1) {
            selectedAddressIndex = 0;
            isRealPage = true;
        } else if (position == 0) {
            selectedAddressIndex = total - 1;
            isRealPage = false;
        } else if (position == total + 1) {
            selectedAddressIndex = 0;
            isRealPage = false;
        } else {
            selectedAddressIndex = position - 1;
            isRealPage = true;
        }
        // Only updates real pages whose fragment already exists and has its view created.
        if (this.fragments.get(position) != null && isRealPage) {
            WeatherFragment fragment = (WeatherFragment) this.fragments.get(position);
            if (fragment.isViewCreated()) {
                Address address = (Address) this.addresses.get(selectedAddressIndex);
                boolean isFirst = selectedAddressIndex == 0;
                fragment.setAddress(address, isFirst);
            }
        }
    }

    /**
     * Unlike setPageAddress, this also updates mirror pages and does not check whether the
     * fragment's view exists.
     */
    public void refreshPage(int position) {
        boolean isFirst = true;
        int selectedAddressIndex = 0;
        int total = this.addresses.size();
        if (position == 0) {
            selectedAddressIndex = total - 1;
        } else if (position == total + 1) {
            selectedAddressIndex = 0;
        } else {
            selectedAddressIndex = position - 1;
        }
        if (this.fragments.get(position) != null) {
            WeatherFragment fragment = (WeatherFragment) this.fragments.get(position);
            Address address = (Address) this.addresses.get(selectedAddressIndex);
            if (selectedAddressIndex != 0) {
                isFirst = false;
            }
            fragment.setAddress(address, isFirst);
        }
    }
}
