/*
 * Shows products fetched from the web service's getProductsLiquidation endpoint, with a filter
 * dialog, a grid or list layout toggle and navigation to a product's details. onCreate wires the
 * views and the filter dialog, loads stored filter choices into the radio buttons and into
 * URLDecode parameters, then calls startSearchTask, which builds the request URL and runs
 * Conectar. Conectar fetches the JSON off the main thread, then on the main thread maps the
 * products and refills the manufacturer and family lists that the filter spinners show. Each
 * filter choice is written both to URLDecode, for the next request, and to stored preferences
 * through editor, for the next launch.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsRowAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Family;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Manufacturers;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductLiquidation extends MenuActivity implements AdapterView.OnItemClickListener
{
	protected ClaseConexion devuelveJSON;
	/**
	 * Products from the last successful response; the grid adapters are built over this list, and
	 * onItemClick indexes into it by position.
	 */
	protected List<ProductModule> resultProductView;
	protected TextView listTitle;
	protected TextView listSubTitle;
	protected GridView listview;
	protected GridView egv;
	protected LinearLayout emptyView;
	protected LinearLayout emptyNetwork;
	/**
	 * Written by the background request in Conectar and read again in onPostExecute, which maps
	 * from this field rather than from its own argument.
	 */
	protected JSONObject jsonObject;
	protected ActionBarDrawerToggle action;
	/**
	 * startSearchTask replaces this value before every request, so Conectar always uses the URL
	 * built there.
	 */
	protected String url_consulta = "https://gestion.example/webservice/wsdl.server.mobile.php/getProductsNews?token=";
	protected String url_codificada;

	protected Toolbar tb;
	protected Dialog dialog;
	protected RadioButton filterPriceDate, filterPriceAsc,filterPriceDesc,filterMasVisto;
	protected RadioGroup filterStock;
	/**
	 * Set only when the user picks an explicit stock option in the dialog, and used to choose the
	 * snackbar text after a filter is saved.
	 */
	protected boolean stock = false;
	protected Spinner spinner_fabricantes,spinner_familias,spinner_cualidades,spinner_cualidades_valor;
	protected Menu menuBar;
	/**
	 * Index i here matches position i in spinner_fabricantes, because rellenaEspiners builds the
	 * spinner from this list in the same order.
	 */
	private List<Manufacturers> resultListManufacturers;
	private List<Family> resultListFamilias;
	protected String ccl;
	protected String token;
	/**
	 * Remembers the chosen layout, so each reload in onPostExecute rebuilds the same adapter type
	 * and column count.
	 */
	protected boolean viewGrid = false;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.list_layout_scroll_offerts);

		tb = (Toolbar) findViewById(R.id.toolbar);

		egv    = (GridView)findViewById(R.id.list_view_offerts);
		listTitle = (TextView)findViewById(R.id.title);
		listSubTitle = (TextView)findViewById(R.id.subtitle);
		emptyView = (LinearLayout)findViewById(R.id.empty_text);
		emptyNetwork = (LinearLayout)findViewById(R.id.empty_network);
		devuelveJSON = new ClaseConexion();
		resultListManufacturers = new ArrayList<Manufacturers>();
		resultListFamilias	    = new ArrayList<Family>();

		if (tb != null)
		{
			tb.setTitle(getResources().getString(R.string.liquidacion));
			setSupportActionBar(tb);
		}

		// The stored "isPrefMargin" flag selects the toolbar colour: orange when true, the
		// corporate blue otherwise.
		boolean isLoadMargin = sp.getBoolean("isPrefMargin",false);

		if(isLoadMargin)
		{
			tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
		}else
		{
			tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
		}


		ccl = GlobalParams.COD_USER;
		token = GlobalParams.TOKEN_USER;

		dialog = new Dialog(ProductLiquidation.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_filter_category);
		// The dialog cannot be cancelled, so it closes only through the save or cancel button
		// below.
		dialog.setCancelable(false);

		// The shared filter layout is trimmed for this screen: the add label, two separators and
		// both quality spinners are hidden, while the family block and the most-viewed option are
		// shown.
		TextView tvAñadir = (TextView)dialog.findViewById(R.id.tvTextAñadir);
		tvAñadir.setVisibility(View.GONE);
		View view5 = dialog.findViewById(R.id.view5);
		view5.setVisibility(View.GONE);
		View view6 = dialog.findViewById(R.id.view6);
		view6.setVisibility(View.GONE);
		LinearLayout familias = (LinearLayout)dialog.findViewById(R.id.bloq_familias);
		familias.setVisibility(View.VISIBLE);

		spinner_fabricantes = (Spinner) dialog.findViewById(R.id.spinner_fabricantes);
		spinner_familias = (Spinner) dialog.findViewById(R.id.spinner_familias);
		spinner_familias.setVisibility(View.VISIBLE);
		spinner_cualidades = (Spinner) dialog.findViewById(R.id.spinner_cualidades);
		spinner_cualidades.setVisibility(View.GONE);
		spinner_cualidades_valor = (Spinner) dialog.findViewById(R.id.spinner_cualidades_valor);
		spinner_cualidades_valor.setVisibility(View.GONE);

		filterPriceDate = (RadioButton)dialog.findViewById(R.id.filterPriceDate);
		filterPriceAsc =  (RadioButton)dialog.findViewById(R.id.filterPriceAsc);
		filterPriceDesc = (RadioButton)dialog.findViewById(R.id.filterPriceDesc);
		filterStock = (RadioGroup)dialog.findViewById(R.id.filterStock);
		filterMasVisto = (RadioButton)dialog.findViewById(R.id.filterMasVisto);
		filterMasVisto.setVisibility(View.VISIBLE);

		dialog.findViewById(R.id.bGuardarfiltro).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// getFilter must run before startSearchTask, because the URL is built from the
				// URLDecode parameters that getFilter has just written.
				getFilter();
				startSearchTask();
				dialog.dismiss();
				if(stock)
				{
					Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.msj_filtro_only_stock), Snackbar.LENGTH_LONG).show();
				}else if(!stock)
				{
					Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.filters), Snackbar.LENGTH_LONG).show();
				}
			}

		});

		dialog.findViewById(R.id.bCancelar).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}

		});

		// Runs after the radio buttons are looked up, since it checks them, and before the first
		// startSearchTask, so the first request carries the stored filters.
		getSettingsFiltros();

		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The retry callback hides the network error and repeats the same search with the current
		// parameters.
		ErrorNetwork.init(ProductLiquidation.this, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ErrorNetwork.dismissError();
				startSearchTask();
			}
		});

		action = new ActionBarDrawerToggle(this, dl, tb,R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		// The toggle is registered as a drawer listener here, and onResume calls syncState on it,
		// so onResume depends on this field being set.
		dl.addDrawerListener(action);

		startSearchTask();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.main_general, menu);

		menu.findItem(R.id.OpcRefresh).setVisible(true);
		menu.findItem(R.id.OpcFilter).setVisible(true);
		menu.findItem(R.id.OpcSearch).setVisible(false);
		menu.findItem(R.id.OpcViewGrid).setVisible(true);


		menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Kept so onOptionsItemSelected can swap the visibility of the grid and list items later.
		menuBar = menu;

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res = true;

		switch (item.getItemId())
		{
			case R.id.OpcViewGrid:

				// Shows the list option and hides the grid option, so the menu always offers the
				// layout that is not active.
				menuBar.findItem(R.id.OpcViewList).setVisible(true);
				menuBar.findItem(R.id.OpcViewGrid).setVisible(false);

				viewGrid = true;
				// Rebuilds the adapter over the current products without a new request; three
				// columns give the grid and one column gives rows.
				ProductModuleOffertsAdapter module = new ProductModuleOffertsAdapter(ProductLiquidation.this, resultProductView);
				egv.setAdapter(module);
				egv.setOnItemClickListener(this);
				egv.setNumColumns(3);

				break;
			case R.id.OpcViewList:

				menuBar.findItem(R.id.OpcViewList).setVisible(false);
				menuBar.findItem(R.id.OpcViewGrid).setVisible(true);

				viewGrid = false;
				ProductModuleOffertsRowAdapter module2 = new ProductModuleOffertsRowAdapter(ProductLiquidation.this, resultProductView);
				egv.setAdapter(module2);
				egv.setOnItemClickListener(this);
				egv.setNumColumns(1);

				break;
			case R.id.OpcRefresh:

				// Hides any network error view before reloading, so a successful result is not
				// shown beneath it.
				emptyNetwork.setVisibility(View.GONE);
				startSearchTask();
				break;

			case R.id.OpcFilter:

				// The spinners are refilled each time the dialog opens, so they reflect the
				// manufacturers and families from the latest response.
				rellenaEspiners();
				dialog.show();
				break;

			default:

				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch(parent.getId())
		{
			case R.id.list_view_offerts:
			{
				// The position is valid as an index because the grid's adapter was built from
				// resultProductView.
				goDetailsProduct(resultProductView.get(position).getRef());
				break;
			}

			default:
				break;
		}
	}
	public void startSearchTask(){

		// The URL parameter comes from whatever URLDecode currently holds, as set by
		// getSettingsFiltros or getFilter, and is appended after token= in the request URL.
		url_codificada = GetUris.getProductLiquidation("", "","","",URLDecode.getObjectParam(true));
		url_consulta = "https://gestion.example/webservice/wsdl.server.mobile.php/getProductsLiquidation?token="+url_codificada;

		new Conectar().execute();
	}
	private void getFilter()
	{

		RadioGroup filterPrice = (RadioGroup)dialog.findViewById(R.id.filterPrice);
		RadioGroup filterStock = (RadioGroup)dialog.findViewById(R.id.filterStock);

		// Position 0 is skipped, so it sends no manufacturer or family filter and leaves any
		// earlier value in URLDecode as it was; a position above 0 sends the code at the same
		// index of the backing list.
		if(spinner_fabricantes.getSelectedItemPosition() > 0)URLDecode.putParam("filterManufacturer", resultListManufacturers.get(spinner_fabricantes.getSelectedItemPosition()).getCode());
		if(spinner_familias.getSelectedItemPosition() > 0)URLDecode.putParam("filterFamily", resultListFamilias.get(spinner_familias.getSelectedItemPosition()).getCode());

		switch(filterPrice.getCheckedRadioButtonId())
		{

			// Each option sets the same code in the request parameters and in stored preferences;
			// with no option checked, an empty price filter is sent and nothing is stored.
			case R.id.filterMasVisto:		URLDecode.putParam("filterPrice", "TOP"); 		editor.putString("productlist.filter.price", "TOP");			break;
			case R.id.filterPriceDate:		URLDecode.putParam("filterPrice", "DATE_DESC"); editor.putString("productlist.filter.price", "DATE_DESC");		break;
			case R.id.filterPriceAsc:		URLDecode.putParam("filterPrice", "ASC");		editor.putString("productlist.filter.price", "ASC");			break;
			case R.id.filterPriceDesc:		URLDecode.putParam("filterPrice", "DESC");		editor.putString("productlist.filter.price", "DESC");			break;

			default: URLDecode.putParam("filterPrice", "");break;

		}

		switch(filterStock.getCheckedRadioButtonId())
		{
			// With no stock option checked, stock 0 is sent and stored, but the stock field keeps
			// its earlier value.
			case R.id.filterStockOnly: 	stock = true; 	URLDecode.putParam("filterStock", 1);  editor.putInt("productlist.filter.stock", 1); break;
			case R.id.filterStockAll:  	stock = false;  URLDecode.putParam("filterStock", 0);  editor.putInt("productlist.filter.stock", 0); break;
			default:URLDecode.putParam("filterStock", 0);  editor.putInt("productlist.filter.stock", 0); break;
		}

		// The offer filter is always 0 on this screen, both when stored and when sent.
		editor.putInt("productlist.filter.ofert", 0);
		// Committing here lets getSettingsFiltros restore these choices the next time the screen
		// is created.
		editor.commit();

		URLDecode.putParam("filterOfert", 0);
	}
	private void getSettingsFiltros()
	{
		// Stored values are used only when all three keys exist; otherwise the defaults below are
		// written and committed, so the next launch takes this first branch.
		if(	sp.contains("productlist.filter.stock") &&
				sp.contains("productlist.filter.price") &&
				sp.contains("productlist.filter.ofert")
				)
		{
			// The key exists at this point, so the defaults given to getString never apply and
			// only the button that matches the stored value is checked; for example, a stored
			// "ASC" checks filterPriceAsc alone.
			if(sp.getString("productlist.filter.price", "TOP").equals("TOP")) filterMasVisto.setChecked(true);
			if(sp.getString("productlist.filter.price", "ASC").equals("ASC")) filterPriceAsc.setChecked(true);
			if(sp.getString("productlist.filter.price", "DESC").equals("DESC")) filterPriceDesc.setChecked(true);
			if(sp.getString("productlist.filter.price", "DATE_DESC").equals("DATE_DESC")) filterPriceDate.setChecked(true);
			if(sp.getInt("productlist.filter.stock", 0) == 1) filterStock.check(R.id.filterStockOnly); else filterStock.check(R.id.filterStockAll);

			URLDecode.putParam("filterStock", sp.getInt("productlist.filter.stock", 0));
			URLDecode.putParam("filterPrice", sp.getString("productlist.filter.price", "DATE_DESC"));
			URLDecode.putParam("filterOfert", sp.getInt("productlist.filter.ofert", 0));

		}else
		{
			// On a first run the request defaults to DATE_DESC with stock 0 and offer 0, but no
			// radio button is checked in the dialog.
			URLDecode.putParam("filterStock", 0);
			URLDecode.putParam("filterPrice", "DATE_DESC");
			URLDecode.putParam("filterOfert", 0);

			editor.putInt("productlist.filter.stock", 0);
			editor.putString("productlist.filter.price", "DATE_DESC");
			editor.putInt("productlist.filter.ofert", 0);
			editor.commit();
		}
	}
	public void rellenaEspiners()
	{

		List<String> list = new ArrayList<String>();

		// Spinner positions follow list order, which getFilter depends on when it maps the
		// selected position back to a code.
		for(int i=0; i < resultListManufacturers.size(); i++)
		{
			list.add(resultListManufacturers.get(i).getName());
		}

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_color, list);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner_fabricantes.setAdapter(dataAdapter);

		List<String> list2 = new ArrayList<String>();

		for(int i=0; i < resultListFamilias.size(); i++)
		{
			list2.add(resultListFamilias.get(i).getName());
		}

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,R.layout.spinner_color, list2);

		// Drop down layout style - list view with radio button
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner_familias.setAdapter(dataAdapter2);

		// With exactly two entries, position 1 is preselected, which getFilter then sends as a
		// filter because it is above 0.
		if(resultListManufacturers.size()==2)spinner_fabricantes.setSelection(1);if(resultListFamilias.size()==2)spinner_familias.setSelection(1);


	}
	/**
	 * Must be created anew for each run, as startSearchTask does, because an AsyncTask instance
	 * executes only once.
	 */
	class Conectar extends AsyncTask<String, String, JSONObject>
	{
		private ProgressDialog pDialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ProductLiquidation.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			// The progress dialog cannot be cancelled, so the screen stays blocked until
			// onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All products from url
		 * */
		@Override
		protected JSONObject doInBackground(String... args)
		{
			try
			{
				// Any exception from the request, like an empty result, makes this method return
				// null, which onPostExecute treats as a network failure.
				jsonObject = devuelveJSON.sendRequest(url_consulta);
				if (jsonObject != null) {
					return jsonObject;
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/

		@Override
		protected void onPostExecute(JSONObject json)
		{


			// dismiss the dialog after getting all products
			if(pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}

			if(json != null)
			{
				emptyNetwork.setVisibility(View.GONE);

				try
				{
					// The products are assigned before the manufacturer and family loops, so a
					// JSONException from a missing array leaves the products set and the lists
					// only partly filled.
					resultProductView = Mapeos.mapProductModule(jsonObject);

					// The lists are cleared and refilled on every success, so the spinner data
					// always comes from the newest response.
					resultListFamilias.clear();
					resultListManufacturers.clear();

					for(int i=0; i < jsonObject.getJSONArray("Manufacturers").length(); i++)
					{
						Manufacturers man = new Manufacturers();
						man.setCode(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("ID"));
						man.setName(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("NAME"));

						resultListManufacturers.add(man);
					}

					for(int i=0; i < jsonObject.getJSONArray("Families").length(); i++)
					{
						Family fam = new Family();
						fam.setCode(jsonObject.getJSONArray("Families").getJSONObject(i).getString("ID"));
						fam.setName(jsonObject.getJSONArray("Families").getJSONObject(i).getString("NAME"));
						resultListFamilias.add(fam);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(resultProductView.size() > 0)
				{
					emptyView.setVisibility(View.GONE);
					egv.setVisibility(View.VISIBLE);
					// The subtitle shows the product count followed by a label; for example,
					// twelve products give "12 " plus the articulos string.
					tb.setSubtitle(resultProductView.size()+" "+getResources().getString(R.string.articulos));
					if(viewGrid == true)
					{
						ProductModuleOffertsAdapter module = new ProductModuleOffertsAdapter(ProductLiquidation.this, resultProductView);
						egv.setAdapter(module);
						egv.setOnItemClickListener(ProductLiquidation.this);
						egv.setNumColumns(3);
					}else
					{
						ProductModuleOffertsRowAdapter module2 = new ProductModuleOffertsRowAdapter(ProductLiquidation.this, resultProductView);
						egv.setAdapter(module2);
						egv.setOnItemClickListener(ProductLiquidation.this);
						egv.setNumColumns(1);
					}
				}else
				{
					// An empty but valid response shows emptyView rather than the network error
					// view.
					egv.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}


			}else
			{
				// A null result hides the grid and shows emptyNetwork, whose retry goes through
				// the ErrorNetwork callback or the refresh menu item.
				egv.setVisibility(View.GONE);
				emptyNetwork.setVisibility(View.VISIBLE);

				Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();

			}

		}
	}
	public void goDetailsProduct(String code)
	{
		Intent intent = new Intent(this, ProductDetailsActivity.class);
		// The product's ref is passed under the extra key "Code".
		intent.putExtra("Code", code);
		startActivity(intent);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

	}	
	@Override 		
	protected void onResume() {
		action.syncState();
		super.onResume();
	}
	@Override
	public void onBackPressed()
	{
		// Instead of the default back behaviour, this screen closes itself and opens MainActivity.
		finish();
		Intent i = new Intent(ProductLiquidation.this, MainActivity.class);
		startActivity(i);
	}

}
