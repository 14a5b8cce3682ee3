/*
 * Registration screen for a Parse user account. onCreate pre-fills the form from the device phone
 * number, the first last-known location from any provider (reverse-geocoded to a place name) and
 * optional name, email and profile-image extras in the launching Intent. A profile image, whether
 * loaded from an extra URL or picked from the gallery in selectImage and onActivityResult, is
 * compressed and uploaded as a ParseFile kept in the file field. submit validates the form and
 * signs the user up, attaching that file and the stored location. setUIToWait shows and hides one
 * shared progress dialog around each background step, so its show and hide calls must pair up.
 */
package com.galbevia.tiktalk.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.utils.FontHelper;
import com.galbevia.tiktalk.utils.IPFinder;
import com.galbevia.tiktalk.utils.RealPathUtil;
import com.galbevia.tiktalk.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends ActionBarActivity implements View.OnClickListener {

	Toolbar toolbar;
	Button btRegister;
	Spinner spinnerGender, spinnerCountry;

	ImageView iv;

	/**
	 * Holds the latest profile image upload; it is assigned before its saveInBackground finishes,
	 * and submit attaches it to the new user whenever it is non-null.
	 */
	private ParseFile file;
	/**
	 * Bitmap being uploaded, shown in iv only once its upload succeeds.
	 */
	private Bitmap bitmap;
	private Intent i;
	private Context ctx;

	private String realPath;
	private EditText email_id, uname, ulocation;
	private EditText upassword, ucnfpass, umobile;
	private ProgressDialog progressDialog;
	/**
	 * Last-known location from the provider loop in onCreate, or null if no provider had one;
	 * submit turns it into the user's geoPoint.
	 */
	private Location availableLoc;

	/**
	 * Fixed spinner choices; the selected entry's text, such as "UK", is what submit stores as
	 * country.
	 */
	String[] genderList = { "Male", "Female", "Other" };

	String[] countryList = { "India", "China", "UK" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_activity);
		FontHelper.applyFont(this, findViewById(R.id.layout), "Font.ttf");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setLogo(R.mipmap.ic_launcher);
		i = getIntent();
		toolbar.setTitle("Register");
		ctx = this;

		iv = (ImageView) findViewById(R.id.imageView1);

		setSupportActionBar(toolbar);

		email_id = (EditText) findViewById(R.id.etEmail);
		uname = (EditText) findViewById(R.id.name);
		ulocation = (EditText) findViewById(R.id.reg_location);
		upassword = (EditText) findViewById(R.id.etPassword);
		ucnfpass = (EditText) findViewById(R.id.etConfirmPassword);
		umobile = (EditText) findViewById(R.id.etMobile);
		// Only a non-null line number is copied into the mobile field, so the user can still type
		// one.
		TelephonyManager mManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String mPhoneNumber = mManager.getLine1Number();
		if (mPhoneNumber != null) {
			umobile.setText(mPhoneNumber);
		}
		btRegister = (Button) findViewById(R.id.buttonLogin);
		btRegister.setOnClickListener(this);

		spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
		spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);

		ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, genderList);

		ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, countryList);
		spinnerGender.setAdapter(adapterGender);
		spinnerCountry.setAdapter(adapterCountry);
		// Providers are tried in the order getAllProviders returns them; the first one with a
		// cached location is used and the loop stops, while providers with none are skipped.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providersList = lm.getAllProviders();
		for (String provider : providersList) {
			availableLoc = lm.getLastKnownLocation(provider);
			if (availableLoc == null)
				continue;
			// Geocoding runs only when a Geocoder backend is present; a failed lookup just prints
			// the stack trace and leaves the location field empty for the user to fill.
			Geocoder geo = new Geocoder(RegisterActivity.this);
			if (Geocoder.isPresent()) {
				try {
					List<Address> addresses = geo.getFromLocation(
							availableLoc.getLatitude(),
							availableLoc.getLongitude(), 1);
					// Only the first address is used, falling back from locality to sub-locality,
					// first address line and then country name, and the first non-null one is
					// title-cased into the field.
					if (addresses != null && addresses.size() > 0) {
						String locality = addresses.get(0).getLocality();
						if (locality == null) {
							locality = addresses.get(0).getSubLocality();
						}
						if (locality == null) {
							locality = addresses.get(0).getAddressLine(0);
						}
						if (locality == null) {
							locality = addresses.get(0).getCountryName();
						}
						if (locality != null) {
							ulocation.setText(Utils.toTitleCase(locality));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Reached for the first provider with a location whether or not geocoding worked, so
			// availableLoc keeps that provider's fix.
			break;
		}

		try {

			i = getIntent();
			// Name and email extras are optional; an image extra is only considered when an email
			// extra is present, and the gimg extra wins over fbimg.
			if (i.getStringExtra("first_name") != null) {
				uname.setText(i.getStringExtra("first_name"));
			}

			String mail = i.getStringExtra("email");
			if (mail != null) {
				email_id.setText(mail);
				if (i.getStringExtra("gimg") != null) {
					setUIToWait(true);

					// The URL keeps the text before the first "50" and appends "180", so
					// ".../photo.jpg?sz=50" becomes ".../photo.jpg?sz=180"; a URL with no "50"
					// just gets "180" appended.
					Picasso.with(ctx)
							.load(i.getStringExtra("gimg").split("50")[0] + "180")
							.placeholder(R.drawable.profile)
							.into(iv, new Callback() {

								@Override
								public void onSuccess() {
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									// On success Picasso has put the loaded image into iv, so its
									// drawable is read back as a bitmap and re-encoded as JPEG at
									// quality 100.
									bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
									bitmap.compress(Bitmap.CompressFormat.JPEG,
											100, stream);
									byte[] image = stream.toByteArray();
									file = new ParseFile("fromGoogle.jpg",
											image);
									// The progress dialog opened before loading is closed here,
									// after the upload finishes, on success or failure.
									file.saveInBackground(new SaveCallback() {

														  @Override
														  public void done(ParseException e) {
															  String TAG = "uploadImage";
															  setUIToWait(false);
															  if (e == null) {
																  Log.d(TAG, "User update saved!");
																  iv.setImageBitmap(bitmap);
															  } else {
																  Log.d(TAG, "User update error: " + e);
																  Toast.makeText(ctx, "Please try again.", Toast.LENGTH_LONG).show();
															  }
														  }
													  }
									);
								}

								@Override
								public void onError() {
									// A failed load only closes the dialog; file stays as it was
									// and the placeholder remains shown.
									setUIToWait(false);
								}

							});

				} else if (i.getStringExtra("fbimg") != null) {
					setUIToWait(true);
					// The fbimg extra is an id placed into a graph picture URL asking for the
					// large size; the rest of the flow matches the branch above.
					Picasso.with(ctx)
							.load("https://graph.facebook.com/"+ i.getStringExtra("fbimg") + "/picture?type=large")
							.placeholder(R.drawable.profile)
							.into(iv, new Callback() {

								@Override
								public void onSuccess() {
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									bitmap = ((BitmapDrawable) iv
											.getDrawable()).getBitmap();
									bitmap.compress(Bitmap.CompressFormat.JPEG,
											100, stream);
									byte[] image = stream.toByteArray();
									file = new ParseFile("fromFb.jpg",
											image);
									file.saveInBackground(new SaveCallback() {

										@Override
										public void done(ParseException e) {
											String TAG = "uploadImage";
											setUIToWait(false);
											if (e == null) {
												Log.d(TAG, "User update saved!");
												iv.setImageBitmap(bitmap);
											} else {
												Log.d(TAG,
														"User update error: "
																+ e);
												Toast.makeText(ctx,
														"Please try again.",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									});
								}

								@Override
								public void onError() {
									setUIToWait(false);
								}

							});

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Enables the toolbar's up arrow, handled by onOptionsItemSelected.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

	}

	/**
	 * A true call creates a new dialog and overwrites progressDialog, and a false call dismisses
	 * whatever progressDialog currently refers to, so two true calls in a row would leave the
	 * first dialog on screen.
	 */
	private void setUIToWait(boolean wait) {
		if (wait) {
			progressDialog = ProgressDialog.show(ctx, null, null);
			progressDialog.setContentView(R.layout.loader);
		} else {
			progressDialog.dismiss();
		}
	}

	public boolean emailValidator(String email) {
		Pattern pattern;
		Matcher matcher;

		final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);

		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public void submit() {
		// Fields are trimmed, so surrounding spaces are dropped and count as empty, and passwords
		// are compared after trimming.
		String email_Id = email_id.getText().toString().trim();
		String name = uname.getText().toString().trim();
		String country = spinnerCountry.getSelectedItem().toString().trim();
		spinnerGender.getSelectedItem().toString().trim();
		String pass = upassword.getText().toString().trim();
		String cnfpass = ucnfpass.getText().toString().trim();
		String mobile = umobile.getText().toString().trim();
		String location = ulocation.getText().toString().trim();
		// Checks run in this order and only the first failure is reported in a dialog; nothing is
		// sent until every check passes, including the terms checkbox.
		if (name.equals("")) {
			Utils.showDialog(this, "Enter your name");
		} else if (email_Id.equals("")) {
			Utils.showDialog(this, "Enter your Email_Id.");
		} else if (!emailValidator(email_Id)) {
			Utils.showDialog(this, "Invalid Email_Id.");
		} else if (mobile.equals("")) {
			Utils.showDialog(this, "Please enter your mobile number.");
		} else if (pass.equals("")) {
			Utils.showDialog(this, "Choose a password");
		} else if (cnfpass.equals("")) {
			Utils.showDialog(this, "Confirm your password");
		} else if (!pass.equals(cnfpass)) {
			Utils.showDialog(this, "Your passwords do not match");
		} else if (location.equals("")) {
			Utils.showDialog(this, "Enter your location.");
		} else if (!((CheckBox) findViewById(R.id.checkbox)).isChecked()) {
			Utils.showDialog(this,
					"Please agree with the terms and conditions.");
		} else {
			setUIToWait(true);
			ParseUser pu = new ParseUser();
			pu.setEmail(email_Id);
			pu.setPassword(pass);
			// The email doubles as the username, so signing up with an email already used as a
			// username will fail in the callback.
			pu.setUsername(email_Id);
			pu.put("name", name);
			// The IP address and geoPoint are added only when available; the remaining fields are
			// always set.
			String ip = IPFinder.getLocalIpAddress();
			if (ip != null) {
				pu.put("ip", ip);
			}
			if (availableLoc != null) {
				ParseGeoPoint point = new ParseGeoPoint(
						availableLoc.getLatitude(),
						availableLoc.getLongitude());
				pu.put("geoPoint", point);
			}
			pu.put("mobile", mobile);
			pu.put("country", country);
			pu.put("location", location);
			if (file != null) {
				pu.put("ImageFile", file);
			}
			// The dialog is closed before the result is handled; on success TabsActivity is
			// started without finishing this screen, on failure the error message follows the
			// err_singup text.
			pu.signUpInBackground(new SignUpCallback() {
				@Override
				public void done(ParseException e) {
					setUIToWait(false);
					if (e == null) {
						Intent intentHome = new Intent(RegisterActivity.this,
								TabsActivity.class);
						startActivity(intentHome);
					} else {
						Utils.showDialog(
								ctx,
								getString(R.string.err_singup) + " "
										+ e.getMessage());
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * Request code 0 ties this pick to onActivityResult; the dialog stays up until that method
	 * closes it on every path.
	 */
	public void selectImage(View v) {
		Intent imgpic = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(imgpic, 0);
		setUIToWait(true);
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		// Any other request code or a null result just closes the dialog.
		if (req == 0 && data != null) {
			Uri img = data.getData();
			String[] projection = { MediaStore.Images.Media.DATA };
			// The cursor is only moved and closed; the file path comes from RealPathUtil below.
			Cursor c = getContentResolver().query(img, projection, null, null, null);
			c.moveToFirst();
			c.close();
			realPath = null;
			// Path lookup depends on the API level; only the first branch has no error handling,
			// and a failure in the others shows a toast and leaves realPath null.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this,
						data.getData());
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				try {
					realPath = RealPathUtil.getRealPathFromURI_API11to18(this,
							data.getData());
				} catch (Throwable e) {
					Toast.makeText(this, "Please try again.", Toast.LENGTH_LONG)
							.show();
				}
			}

			// SDK >= 19 (Android 4.4) and up
			else {
				try {
					realPath = RealPathUtil.getRealPathFromURI_API19(this,
							data.getData());
				} catch (Throwable e) {
					// On newer devices a failed lookup retries with the older method before giving
					// up.
					try {
						realPath = RealPathUtil.getRealPathFromURI_API11to18(
								this, data.getData());
					} catch (Throwable e11) {
						Toast.makeText(this, e11.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			// Without a path the image is not uploaded, since both the format and file name below
			// come from it.
			if (realPath == null) {
				Toast.makeText(this, "Please try again.", Toast.LENGTH_LONG)
						.show();
				setUIToWait(false);
				return;
			}
			try {
				// Decoding uses the content Uri, not realPath; any exception is reported as an
				// oversized image and the upload is abandoned.
				bitmap = Utils.getCorrectlyOrientedImage(this, img, 150);
			} catch (Exception e) {
				Toast.makeText(this, "Size of image is very big",
						Toast.LENGTH_LONG).show();
				setUIToWait(false);
				return;
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The format follows the path's ending, case-insensitively, so "IMG.PNG" is saved as
			// PNG and anything else as JPEG at quality 100.
			if (realPath.toLowerCase().endsWith("png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			}
			byte[] image = stream.toByteArray();
			// The ParseFile is named after the last path segment, so "/sdcard/DCIM/cat.png"
			// becomes "cat.png".
			file = new ParseFile(realPath.substring(realPath.lastIndexOf("/") + 1),image);
			file.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					String TAG = "uploadImage";
					setUIToWait(false);
					if (e == null) {
						Log.d(TAG, "User update saved!");
						iv.setImageBitmap(bitmap);
					} else {
						Log.d(TAG, "User update error: " + e);
						Toast.makeText(ctx, "Please try again.",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			setUIToWait(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the register button is wired to this listener, so other ids are ignored.
		if (v.getId() == R.id.buttonLogin) {
			submit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here without doing anything.
			return true;
		}

		if (id == android.R.id.home) {
			// After navigating up, control still falls through to the superclass handler.
			NavUtils.navigateUpFromSameTask(this);
		}

		return super.onOptionsItemSelected(item);

	}
}
