/*
 * Supplies address suggestions to a dropdown and draws each one. Filtering runs off the UI thread.
 * Once the typed text passes the comma check, findBooks builds a query from that text,
 * Write_adreses.region/city and MainActivity's city id and search coordinates, and hands it to
 * RequestTask.sendGet_2. Meanwhile publishResults installs an empty list as resultList. The static
 * list_add_adres parses a JSON answer and appends Book entries to that same static list, and
 * getView chooses an icon and a second line for each entry type. getData and getData_Url are
 * separate GET helpers signed with getMd5Hash.
 */
package com.syrelio.taxicity.autocomplete;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelio.taxicity.MainActivity;
import com.syrelio.taxicity.R;
import com.syrelio.taxicity.RequestTask;
import com.syrelio.taxicity.Write_adreses;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAutoCompleteAdapter extends BaseAdapter implements Filterable {
	/**
	 * Last parsed JSON object; list_add_adres overwrites it first with the whole answer, then with
	 * its result part.
	 */
	static JSONObject jObj = null;
	HashMap<String, String> postDataParams = new HashMap<String, String>();
	public static final String USER_AGENT = "Mozilla/5.0";
	private final Context mContext;
	/**
	 * Static, so list_add_adres can fill it without an adapter reference; the constructor and
	 * publishResults each replace it, and all adapter instances share it.
	 */
	public static List<Book> resultList;
	/**
	 * Label of the item last read through getItem; performFiltering compares the typed text
	 * against it to skip a repeat request.
	 */
	public static String old_res;

	public BookAutoCompleteAdapter(Context context) {
		mContext = context;
		resultList = new ArrayList<Book>();
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Book getItem(int index) {
		// getView also calls getItem, so old_res changes on every drawn row and not only on
		// selection; it holds the label of the row read most recently.
		old_res = resultList.get(index).getLabel();
		return resultList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is given; a reused row keeps its old icon, text,
			// typeface and color until they are overwritten below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_dropdown_item_2line, parent, false);
		}

		Book book = getItem(position);
		ImageView im_r = (ImageView) convertView.findViewById(R.id.order_write_icon);
		// Home icon for public_place, full_street and gps_adres; every other type, including
		// street and "GPS", gets the line icon.
		if (book.getTip_label().equals("public_place") || book.getTip_label().equals("full_street") || book.getTip_label().equals("gps_adres")) {
			// getDrawable with a Theme argument exists from API 21, and older releases need the
			// one-argument form. Drawables come from Write_adreses.cont_, so that static context
			// must be set before rows are drawn.
			if (Build.VERSION.SDK_INT >= 21) {
				im_r.setImageDrawable(Write_adreses.cont_.getResources().getDrawable(R.drawable.home_road, Write_adreses.cont_.getApplicationContext().getTheme()));

			} else {
				im_r.setImageDrawable(Write_adreses.cont_.getResources().getDrawable(R.drawable.home_road));
			}
		} else {
			if (Build.VERSION.SDK_INT >= 21) {
				im_r.setImageDrawable(Write_adreses.cont_.getResources().getDrawable(R.drawable.line_road, Write_adreses.cont_.getApplicationContext().getTheme()));

			} else {
				im_r.setImageDrawable(Write_adreses.cont_.getResources().getDrawable(R.drawable.line_road));
			}
		}

		((TextView) convertView.findViewById(R.id.text1)).setText(book.getLabel());
		((TextView) convertView.findViewById(R.id.text2)).setTypeface(null, Typeface.NORMAL);
		// The second line was reset to normal above because a recycled row may still be bold from
		// a fallback entry. For street, full_street and gps_adres it shows region and city joined
		// by a comma; with region "" and city "C" it is just "C".
		if (book.getTip_label().equals("street") || book.getTip_label().equals("full_street") || book.getTip_label().equals("gps_adres")) {
			String region = book.getRegion_label();
			String city_label = book.getCity_label();
			if (region.length() != 0) {
				region = region + ", ";
			}
			String sost_str = region + city_label;
			((TextView) convertView.findViewById(R.id.text2)).setText(sost_str);
		} else {
			// Public places show the label in angle brackets. The second line holds region, city,
			// street and house, with a separator only after a non-empty region or city and before
			// a non-empty house: region "", city "C", street "S", house "5" gives "C, S, 5". Any
			// other type shows its raw type label in bold.
			if (book.getTip_label().equals("public_place")) {
				((TextView) convertView.findViewById(R.id.text1)).setText("<" + book.getLabel() + ">");
				String region = book.getRegion_label();
				String city_label = book.getCity_label();
				String street = book.getStreet_label();
				String dom = book.getDom_label();
				String sost_str = "";
				if (region.length() != 0) {
					region = region + ", ";
				}
				if (city_label.length() != 0) {
					city_label = city_label + ", ";
				}
				if (dom.length() != 0) {
					dom = ", " + dom;
				}

				sost_str = region + city_label + street + dom;

				((TextView) convertView.findViewById(R.id.text2)).setText(sost_str);
			} else {
				((TextView) convertView.findViewById(R.id.text2)).setText(book.getTip_label());
				((TextView) convertView.findViewById(R.id.text2)).setTypeface(null, Typeface.BOLD);
			}
		}
		((TextView) convertView.findViewById(R.id.text2)).setTextColor(mContext.getResources().getColor(R.color.AccentOrange));
		return convertView;
	}

	/**
	 * True when word occurs anywhere in line as a substring, not only as a whole word; a null line
	 * or word throws NullPointerException.
	 */
	boolean checkForWord(String line, String word) {
		boolean isWordFound;

		if (line.contains(word)) {

			isWordFound = true;

		}

		else {

			isWordFound = false;
		}

		return isWordFound;
	}

	@Override
	public Filter getFilter() {
		// A new Filter on each call; performFiltering runs on the Filter's worker thread and
		// publishResults on the UI thread.
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();

				// No request while MainActivity.setobjaect is true or the text is null; values
				// stay null then, so publishResults only invalidates the list.
				if ((constraint != null) && (MainActivity.setobjaect == false)) {
					// Retrieve the autocomplete results.
					int y = constraint.toString().indexOf(",");
					// y is the first comma's index in the raw text, x the index of the last
					// character after trimming. Text without a comma also clears the stored region
					// and city, so findBooks sends them empty.
					int x = constraint.toString().trim().length() - 1;
					if (y == -1) {
						Write_adreses.region = "";
						Write_adreses.city = "";
					}
					// Accepted: no comma, as in "Main" (y=-1); a trailing comma, "Main," (y=x=4);
					// or a comma past index 2 with text after it, "Main, 5" (y=4, x=6). Rejected:
					// "ab,c" (y=2, x=3) and ",abc" (y=0).
					if (((y == x) || (y == -1)) || ((x > y) && (y > 2))) {
						// Text equal to old_res sends nothing and only asks Write_adreses to close
						// its progress bar; values stay null then.
						if (!constraint.toString().equals(old_res)) {
							List<Book> fresh = new ArrayList<Book>();
							findBooks(mContext, constraint.toString());

							// Assign the data to the FilterResults; publishResults swaps it in for resultList on
							// the UI thread, where the answer (list_add_adres) then fills it.
							filterResults.values = fresh;
							filterResults.count = fresh.size();
						} else {
							Write_adreses.Message_close_progresbar.sendMessage(Write_adreses.Message_close_progresbar.obtainMessage());
						}
					}

				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				if ((filterResults != null) && (filterResults.values != null)) {
					// Swapping in the filter's list drops whatever list_add_adres appended to the
					// previous list.
					resultList = (List<Book>) filterResults.values;
					notifyDataSetChanged();
				} else {
					// Invalidated rather than changed when nothing was filtered, leaving
					// resultList as it was.
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	private List<Book> findBooks(Context context, String bookTitle) {
		String place_param = "";
		try {
			// URLEncoder.encode throws NullPointerException on null, so a null city is turned into
			// an empty string first.
			if (Write_adreses.city == null) {
				Write_adreses.city = "";
			}
			// region, city_name and street_part are URL-encoded; city_id, _lon (from x_search) and
			// _lat (from y_search) are appended in their plain string form.
			place_param = "region=" + URLEncoder.encode(Write_adreses.region, "utf8") + "&" + "city_name=" + URLEncoder.encode(Write_adreses.city, "utf8") + "&city_id=" + MainActivity.id_city + "&_lon=" + MainActivity.x_search + "&_lat=" + MainActivity.y_search + "&street_part="
					+ URLEncoder.encode(bookTitle, "utf8");
			RequestTask.sendGet_2("get_ya_geoobjects_list?", place_param, "get_ya_geoobjects_list", true);
		} catch (Exception e) {
			// Any failure is only printed; the caller then gets the current resultList.
			e.printStackTrace();
		}
		// Returns the shared list as it stands; the answer to the request is not parsed here.
		return resultList;
	}

	/**
	 * Lowercase hex MD5 of the input's bytes in the platform default charset, or null if the MD5
	 * algorithm is unavailable.
	 */
	public static String getMd5Hash(String input) {
		String md5 = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] messageDigest = digest.digest(input.getBytes());
			// Signum 1 keeps the 128-bit digest positive. toString(16) drops leading zeros, so a
			// digest whose first byte is 0x0a gives 31 digits starting with "a", and the loop pads
			// it back to 32.
			BigInteger number = new BigInteger(1, messageDigest);
			md5 = number.toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getLocalizedMessage());
		}
		return md5;
	}

	/**
	 * Blocking GET to PLACES_API_BASE + zapros + params, so it cannot run on Android's main
	 * thread; the Signature header is the MD5 of params followed by MainActivity.md5_code.
	 */
	public String getData(String zapros, String params) throws IOException {
		String url = MainActivity.PLACES_API_BASE + zapros + params;
		HttpParams httpParameters = new BasicHttpParams();
		// Only the connect phase is limited, to 4000 ms; no read timeout is set, so a stalled
		// response can block the call.
		int timeoutConnection = 4000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet(url);
		request.addHeader("User-Agent", USER_AGENT);
		request.addHeader("Signature", getMd5Hash(params + MainActivity.md5_code));

		HttpResponse response = client.execute(request);

		System.out.println("\nSending 'GET' request to URL : " + url);
		// The status is printed but not checked; the body is read whatever the code.
		System.out.println("Response Code : " + response.getStatusLine().getStatusCode());

		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		StringBuffer result = new StringBuffer();
		String line = "";
		// readLine strips line breaks, so a multi-line body comes back joined into one line.
		while ((line = rd.readLine()) != null) {
			result.append(line);
		}
		return result.toString();
	}

	/**
	 * Same URL and Signature as getData, but through HttpURLConnection with 15-second connect and
	 * read timeouts and postDataParams written as a form-encoded body.
	 */
	public String getData_Url(String zapros, String params) throws IOException {
		String response = "";
		String requestURL = MainActivity.PLACES_API_BASE + zapros + params;
		try {
			URL url = new URL(requestURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestProperty("User-Agent", USER_AGENT);
			conn.setRequestProperty("Signature", getMd5Hash(params + MainActivity.md5_code));
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("GET");
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getPostDataString(postDataParams));
			writer.flush();
			writer.close();
			os.close();
			// getResponseCode sends the request if needed and blocks until the status arrives.
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				String line;
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				while ((line = br.readLine()) != null) {
					response += line;
				}
			} else {
				response = "";
				// A non-200 status throws into the catch below, so the method returns "" instead
				// of propagating; any other failure is printed the same way and returns what was
				// read so far.
				throw new HttpException(responseCode + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Form-encodes params as key=value pairs joined by &, with both sides UTF-8 URL-encoded; pair
	 * order follows HashMap iteration, and an empty map gives "".
	 */
	private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	/**
	 * Replaces the shared list with a new empty one.
	 */
	public static void list_add_adres2(String sa) {
		resultList = new ArrayList<Book>(1);
	}

	/**
	 * Expects info equal to "OK" and a result holding a geobjects array; any other info adds
	 * nothing. Entries are appended to whatever resultList currently is and are never cleared
	 * here, and the same list is returned in every case.
	 */
	public static List<Book> list_add_adres(String sa) {
		try {
			jObj = new JSONObject(sa);
			if (jObj.getString("info").equals("OK")) {
				jObj = new JSONObject(jObj.getString("result"));
				JSONArray predsJsonArray = jObj.getJSONArray("geobjects");
				// Each recognised entry becomes one Book. gps_adres, full_street and street are
				// kept only with a non-empty label; full_street passes empty coordinates, and
				// street also passes an empty house.
				for (int i = 0; i < predsJsonArray.length(); i++) {
					String t = predsJsonArray.getJSONObject(i).getString("type");
					if (t.equals("gps_adres")) {
						if (predsJsonArray.getJSONObject(i).getString("label").length() > 0) {
							resultList.add(
									new Book(predsJsonArray.getJSONObject(i).getString("label"), "gps_adres", predsJsonArray.getJSONObject(i).optJSONObject("address").getString("street"), predsJsonArray.getJSONObject(i).optJSONObject("address").getString("house"),
											predsJsonArray.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat"), predsJsonArray.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon"),
											predsJsonArray.getJSONObject(i).optJSONObject("address").getString("city"), predsJsonArray.getJSONObject(i).optJSONObject("address").getString("region")));
						}
					} else {
						if (t.equals("full_street")) {
							if (predsJsonArray.getJSONObject(i).getString("label").length() > 0) {
								resultList.add(
										new Book(predsJsonArray.getJSONObject(i).getString("label"), "full_street", predsJsonArray.getJSONObject(i).optJSONObject("address").getString("street"), predsJsonArray.getJSONObject(i).optJSONObject("address").getString("house"),
												"", "", predsJsonArray.getJSONObject(i).optJSONObject("address").getString("city"), predsJsonArray.getJSONObject(i).optJSONObject("address").getString("region")));
							}
						} else {
							if (t.equals("street")) {
								if (predsJsonArray.getJSONObject(i).getString("label").length() > 0) {
									resultList.add(new Book(predsJsonArray.getJSONObject(i).getString("label"), "street", predsJsonArray.getJSONObject(i).optJSONObject("address").getString("street"), "", "", "", predsJsonArray.getJSONObject(i).optJSONObject("address").getString("city"),
											predsJsonArray.getJSONObject(i).optJSONObject("address").getString("region")));
								}
							} else {
								// gps_select uses address.housing as its label and "GPS" as its
								// type, so getView draws it with the line icon and "GPS" in bold.
								if (t.equals("gps_select")) {
									resultList.add(new Book("" + predsJsonArray.getJSONObject(i).optJSONObject("address").getString("housing"), "GPS", predsJsonArray.getJSONObject(i).optJSONObject("address").getString("street"),
											predsJsonArray.getJSONObject(i).optJSONObject("address").getString("house"), predsJsonArray.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat"),
											predsJsonArray.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon"), predsJsonArray.getJSONObject(i).optJSONObject("address").getString("city"),
											predsJsonArray.getJSONObject(i).optJSONObject("address").getString("region")));
								} else {
									// Every remaining type reads its label and address fields
									// before the public_place check, so a missing field throws
									// even for types that are then dropped.
									String adres_main_text = predsJsonArray.getJSONObject(i).getString("label");
									String str_road = predsJsonArray.getJSONObject(i).optJSONObject("address").getString("street");
									String str_dom = predsJsonArray.getJSONObject(i).optJSONObject("address").getString("house");
									// Coordinates default to "0" when location or its fields are
									// missing; those failures are logged and parsing continues.
									String str_lat = "0";
									try {
										str_lat = predsJsonArray.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
									} catch (Exception e) {
										Log.e("JSON Parser", "Error parsing data " + e.toString());
									}
									String str_lon = "0";
									try {
										str_lon = predsJsonArray.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
									} catch (Exception e) {
										Log.e("JSON Parser", "Error parsing data " + e.toString());
									}
									String str_label = predsJsonArray.getJSONObject(i).getString("label");
									String str_street = predsJsonArray.getJSONObject(i).optJSONObject("address").getString("street");
									String str_house = predsJsonArray.getJSONObject(i).optJSONObject("address").getString("house");
									String str_city = predsJsonArray.getJSONObject(i).optJSONObject("address").getString("city");
									String str_region = predsJsonArray.getJSONObject(i).optJSONObject("address").getString("region");
									if (t.equals("public_place")) {
										resultList.add(new Book(str_label, "public_place", str_street, str_house, str_lat, str_lon, str_city, str_region));
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException stops the loop, and entries already appended stay in resultList. A
			// missing address object gives a NullPointerException, which this catch does not take.
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		if (resultList.size() > 0) {
			return resultList;
		} else {
			return resultList;
		}
	}
}
