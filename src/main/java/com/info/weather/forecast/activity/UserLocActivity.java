/*
 * Screen for managing saved weather locations. It loads the stored address list into a
 * RecyclerView through AddressListAdapter and keeps the current-location setting in a toggle and a
 * checkbox. An edit mode lets the user select addresses and remove them. Search results come back
 * with request code 115 and rebuild the list. Any change sets addressListChanged, which is
 * returned to the caller as an extra when the screen closes. After a change, widgets are updated
 * and the notification service restarts if notifications are on.
 */
package com.info.weather.forecast.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.forecast.adapters.AddressListAdapter;
import listener.OnAddressClickListener;

import com.info.weather.forecast.R;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.service.NotifyService;
import com.info.weather.forecast.utility.Utils;
import com.info.weather.forecast.utility.StatusBarUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class UserLocActivity extends BaseActivity implements OnAddressClickListener, AddressListAdapter.SelectionListener
{
	// Member variables
	private Context appContext;
	/**
	 * Raw list reloaded from Preference on each rebuild; it is never left null because null or
	 * empty results are replaced with a new list.
	 */
	private ArrayList addresses = new ArrayList();
	private boolean editMode = false;
	private boolean currentLocEnabled = false;
	/**
	 * Set by any toggle, selection or search change and sent back as
	 * "key_weather_flag_address_list_changed" when the screen closes.
	 */
	private boolean addressListChanged = false;

	// Views
	Toolbar toolbar;
	private TextView searchButton;
	private ImageView editIcon;
	private ImageView editToggleIcon;
	private RecyclerView addressList;
	private ToggleButton currentLocToggle;
	private LinearLayout headerLayout;
	private ImageView helpIcon;
	private ImageView addIcon;
	private AddressListAdapter adapter;
	private Address firstAddress;
	private CheckBox currentLocCheck;
	private ViewGroup currentLocInfo;

	private PrefHelper prefs = new PrefHelper();


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		StatusBarUtils.setStatusBarColor(this, R.color.bg_main);
		appContext = this;

		// The layout must be set before setupWindowInsets and initViews, since both look views up
		// by id.
		setContentView(R.layout.activity_edit_locations);
		setupWindowInsets();
		initViews();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void enterEditMode()
	{
		// Calling it again while already in edit mode does nothing, so the toast is not repeated.
		if (editMode == false)
		{
			editMode = true;
			editIcon.setVisibility(View.GONE);
			editToggleIcon.setVisibility(View.VISIBLE);
			UtilsLib.showToast(UserLocActivity.this, getString(R.string.location_info_longpress_delete));
			// The adapter is created here only if initViews has not built one; otherwise the
			// existing adapter just switches into selection mode.
			if (adapter == null)
			{
				adapter = new AddressListAdapter(UserLocActivity.this, addresses, editMode, this, this);
				addressList.setAdapter(adapter);
			}
			else
			{
				adapter.setSelectionMode(editMode);
			}
			adapter.notifyDataSetChanged();

		}
	}


	/**
	 * Initialize views and setup UI interactions.
	 */
	private void initViews()
	{

		addresses = Preference.getAddressList(this);
		// A null result becomes an empty list, so later size checks need no null test.
		if (addresses == null || (addresses != null && addresses.size() == 0))
		{
			addresses = new ArrayList();
		}
		if (addresses.size() > 0)
		{
			// Taken before the views are bound; an empty list leaves it null.
			firstAddress = (Address) addresses.get(0);
		}
		toolbar = findViewById(R.id.toolbar);
		headerLayout = findViewById(R.id.layout_header);
		searchButton = findViewById(R.id.header_search_button);
		currentLocToggle = findViewById(R.id.current_loc_toggle);
		editIcon = findViewById(R.id.header_edit_icon);
		editToggleIcon = findViewById(R.id.header_edit_mode_icon);
		addressList = findViewById(R.id.address_list);
		helpIcon = findViewById(R.id.header_help_icon);
		currentLocCheck = findViewById(R.id.current_loc_check);
		currentLocInfo = findViewById(R.id.current_loc_info_layout);
		addIcon = findViewById(R.id.iv_add);

		adapter = new AddressListAdapter(UserLocActivity.this, addresses, editMode, this, this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
		addressList.setLayoutManager(layoutManager);
		addressList.setItemAnimator(new DefaultItemAnimator());
		addressList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		editToggleIcon.setVisibility(View.GONE);
		// The stored flag drives both the toggle and the checkbox, so both start in the same
		// state.
		currentLocEnabled = prefs.getBooleanSPR("key_weather_current_loc", getActivityContext());
		currentLocToggle.setChecked(currentLocEnabled);
		currentLocCheck.setChecked(currentLocEnabled);

		// Set initial color based on state
		TextView currentLocText = findViewById(R.id.current_loc_text);
		if (currentLocEnabled)
		{
			currentLocText.setTextColor(Color.WHITE);
			Address currentAddr = AppModule.getCurrentAddress(this);
			// The address text is shown only when the stored current address exists and has
			// geometry; otherwise the info row stays hidden even though the setting is on.
			if (currentAddr != null && currentAddr.getGeometry() != null)
			{
				currentLocText.setText(LocalAddrNameMgr.translateAddress(UserLocActivity.this, currentAddr.getFormatted_address()));
				currentLocInfo.setVisibility(View.VISIBLE);
			}
			else
			{
				currentLocInfo.setVisibility(View.GONE);
			}
		}
		else
		{
			currentLocText.setTextColor(Color.BLACK);
			currentLocInfo.setVisibility(View.GONE);
		}

		currentLocToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Any flip counts as a change so the caller is told to reload, and the new state
				// is persisted before widgets and notifications refresh.
				addressListChanged = true;
				if (isChecked)
				{
					prefs.saveBooleanSPR("key_weather_current_loc", true, getActivityContext());
					currentLocEnabled = true;
					currentLocText.setTextColor(Color.WHITE);
				}
				else
				{
					prefs.saveBooleanSPR("key_weather_current_loc", false, getActivityContext());
					currentLocEnabled = false;
					currentLocText.setTextColor(Color.BLACK);
				}
				PrefHelper.saveKeyWeatherDataCurAllChange(appContext, 3);
				Utils.updateWidgetsOnMain(getActivityContext());
				restartNotificationService();
			}
		});
		currentLocCheck.setOnClickListener((view) ->
		{
			// The checkbox path persists the same preference key as the toggle, but always resets
			// the text to the hint and hides the info row.
			onCurrentLocCheckClicked(currentLocText, view);
		});

		toolbar.setNavigationOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBack();
			}
		});

		editIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				enterEditMode();
			}
		});

		editToggleIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When nothing is selected the button leaves edit mode; with a selection it asks
				// the adapter for the remove dialog instead.
				if (adapter != null)
				{
					// Switching from edit mode to normal mode
					if (adapter.hasNoSelection())
					{
						editMode = false;
						editToggleIcon.setVisibility(View.GONE);
						editIcon.setVisibility(View.VISIBLE);
						adapter.setSelectionMode(false);
					}
					else
					{
						adapter.showRemoveDialog(null);
					}
				}
			}
		});

		searchButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Launch search activity
				Intent intent = new Intent(UserLocActivity.this, SearchActivity.class);
				// Search and add both use request code 115, which onActivityResult handles by
				// reloading the stored list.
				startActivityForResult(intent, 115);
			}
		});

		addIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Launch search activity
				Intent intent = new Intent(UserLocActivity.this, SearchActivity.class);
				startActivityForResult(intent, 115);
			}
		});

		// The edit icon shows only while there is a saved address to select.
		editIcon.setVisibility(addresses.size() > 0 ? View.VISIBLE : View.GONE);

		helpIcon.setOnClickListener((view) ->
		{
			showEditHelpDialog(view);
		});
	}

	private void onCurrentLocCheckClicked(TextView currentLocText, View view)
	{
		addressListChanged = true;
		if (currentLocCheck.isChecked())
		{
			prefs.saveBooleanSPR("key_weather_current_loc", true, getActivityContext());
			currentLocEnabled = true;
			currentLocText.setTextColor(Color.WHITE);
			currentLocText.setText(R.string.content_no_current_loc_hint);
			currentLocInfo.setVisibility(View.GONE);
		}
		else
		{
			prefs.saveBooleanSPR("key_weather_current_loc", false, getActivityContext());
			currentLocEnabled = false;
			currentLocText.setTextColor(Color.BLACK);
			currentLocText.setText(R.string.content_no_current_loc_hint);
			currentLocInfo.setVisibility(View.GONE);
		}
		PrefHelper.saveKeyWeatherDataCurAllChange(appContext, 3);
		Utils.updateWidgetsOnMain(getActivityContext());
		restartNotificationService();
	}

	private void showEditHelpDialog(View helpIcon)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.edit_locations_help_message).setPositiveButton(R.string.ok, null);
		builder.show();
	}

	private void restartNotificationService()
	{
		// The service is restarted only when the notification preference is on, so turning it off
		// stays respected.
		boolean notifyFlag = prefs.getBooleanSPR("key_weather_notification_onoff", this);
		if (notifyFlag)
		{
			NotifyService.startUpdateService(this, true);
		}
	}

	@Override
	public void onBackPressed()
	{
		onBack();
		// onBack already calls finish before the default back handling runs.
		super.onBackPressed();
	}

	private void onBack()
	{

		// Warn when no location is left and the current location is off.
		boolean isCurrentLocEnabled = prefs.getBooleanSPR("key_weather_current_loc", getActivityContext());
		// The warning shows when either the stored or the local list is empty and the current
		// location is off; the screen still closes.
		if (Preference.getAddressList(getActivityContext()) == null
				|| addresses == null || addresses.size() == 0)
		{
			if (isCurrentLocEnabled == false)
			{
				Toast.makeText(getActivityContext(), getString(R.string.add_one_location), Toast.LENGTH_LONG).show();
			}
		}

		// RESULT_OK is always set here; the change flag extra is added only when something was
		// modified.
		Intent result = new Intent();
		setResult(Activity.RESULT_OK, result);

		if (addressListChanged == true)
		{
			result.putExtra("key_weather_flag_address_list_changed",
					"KEY_ADDRESS_LIST_BE_CHANGED");
		}

		finish();
	}

	/**
	 * In edit mode the adapter is rebuilt on the stored list, which is reset to empty when it is
	 * null or empty.
	 */
	@Override
	public void onSelectionChanged()
	{
		// In edit mode the list is reloaded from storage and a new adapter is built, because a
		// selection change may have removed addresses.
		if (editMode)
		{
			addresses = Preference.getAddressList(getActivityContext());
			if (addresses == null || (addresses != null && addresses.size() == 0))
			{
				addresses = new ArrayList();
			}
			adapter = new AddressListAdapter(UserLocActivity.this, addresses, editMode, this, this);
			addressList.setAdapter(adapter);
		}
		addressListChanged = true;
		// With no addresses left both edit icons are hidden, since there is nothing to select.
		if (addresses.size() == 0)
		{
			editIcon.setVisibility(View.GONE);
			editToggleIcon.setVisibility(View.GONE);
		}
		Utils.updateWidgetsOnMain(getActivityContext());
		restartNotificationService();
	}

	@Override
	public void onAddressClick(View view, String address, boolean isSelected)
	{
		int id = view.getId();
		// Only taps on the address view itself return a result; other views in the row are
		// ignored.
		if (id == R.id.address)
		{
			Intent result = new Intent();
			if (addressListChanged == true)
			{
				result.putExtra("key_weather_flag_address_list_changed",
						"KEY_ADDRESS_LIST_BE_CHANGED");
			}
			result.putExtra("key_weather_formatted_address", address);

			// Return result info back to Activity
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	@Override
	public synchronized void safeFinish()
	{
		// Routes the base onKeyDown back handling through onBack, so the back key also returns the
		// result and change flag.
		onBack();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and unknown request codes leave the list untouched; super has already
		// forwarded the result to fragments.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 115:
				addressListChanged = true;

				addresses = Preference.getAddressList(this);
				if (addresses == null || (addresses != null && addresses.size() == 0))
				{
					addresses = new ArrayList();
				}
				// The old adapter's selection is carried into the rebuilt adapter, so addresses
				// chosen before the search stay selected.
				List selectedAddresses = new ArrayList();
				if (adapter != null)
				{
					selectedAddresses = adapter.getSelectedAddresses();
				}
				adapter = new AddressListAdapter(UserLocActivity.this, addresses, editMode, this, this);
				adapter.setSelectedAddresses(selectedAddresses);
				addressList.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// Update edit and delete icons
				if (addresses == null || addresses.size() == 0)
				{
					editIcon.setVisibility(View.GONE);
					editToggleIcon.setVisibility(View.GONE);
				}
				Utils.updateWidgetsOnMain(getActivityContext());
				restartNotificationService();
				break;
			}
		}
	}

}
