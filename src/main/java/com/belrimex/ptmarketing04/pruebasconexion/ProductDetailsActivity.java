/*
 * Shows the details of one product and lets the user act on it. onCreate binds the views, reads
 * the "Code" extra and calls startSearchTask. That runs Conectar, which maps the response into a
 * Product, fills the price, description, specification, quality and gallery blocks, and then
 * chains startModTask to load the suggestion modules. Every network task reads the shared
 * url_consulta field and writes the shared jsonObject, so each starter sets the URL fields just
 * before executing its task. The click, item-click and menu handlers open the quantity dialog,
 * query stock, toggle the favorite, show a price breakdown, share the product or open the image
 * pager; several read product, familyCode, subfamilyCode or demand, which are set only after the
 * detail load succeeds.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductCualidadesAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductEscandalloAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ImageGallery;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AuthentificatorMasterKey;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Base64;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ExpandableHeightGridView;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ModuleSuggestInflater;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ProductDetailsActivity extends MenuActivity implements AdapterView.OnItemClickListener {

	/**
	 * Clickable blocks and section containers; the gallery button and the specification blocks are
	 * shown only when Conectar finds matching data.
	 */
	protected LinearLayout btn_add_presupuesto, btn_add_carrito, btn_stock, btn_details_price, btn_product_galery, product_bloq_descripcion, product_bloq_escandallo, product_bloq_cualidades;
	protected LinearLayout buttonShowDescription, emptyNetwork, mod_layout, mod_gallery, product_layout;
	protected TextView tvProduct, tvCanon, product_textIva, tvDenProduct, productPriceAnt, productDescrip, productDescOffert;
	protected TextView productManufacturer, productEan, productRef, productPrice;
	protected ExpandableHeightGridView egv, product_list_escandallo, product_list_cualidades;
	protected ActionBarDrawerToggle action;
	/**
	 * Null until Conectar maps a response; the share action checks for that, and it is reassigned
	 * on every refresh.
	 */
	protected Product product;
	protected LinearLayout lnDes;
	ImageGallery gallery;

	/**
	 * Filled by ModulesTask on its background thread and read in its onPostExecute to decide which
	 * suggestion modules to inflate.
	 */
	List<ProductModule> resultProductSimil, resultProductOfferts, resultProductLastViews;
	/**
	 * One connection helper shared by all five tasks.
	 */
	protected ClaseConexion devuelveJSON;
	/**
	 * jsonObject is overwritten by whichever task ran last; jsonObject2 and jsonObject3 are
	 * written only by ModulesTask.
	 */
	protected JSONObject jsonObject, jsonObject2, jsonObject3;

	/**
	 * url_codificada holds the query suffix built by GetUris and url_consulta the full URL the
	 * next task will request; familyCode and subfamilyCode stay null until a product has been
	 * mapped.
	 */
	protected String code, url_consulta, url_consulta2, url_consulta3, url_codificada, url_codificada2, url_codificada3, familyCode, subfamilyCode;
	/**
	 * False means the description is collapsed to a fixed height; the description button flips it.
	 */
	protected boolean showDescription = false;
	/**
	 * Parallel arrays: imageUrls feeds the gallery adapter and imageUrlsPic, at the same index, is
	 * passed to the image pager. Both are null until a product with gallery pictures loads.
	 */
	protected String[] imageUrls, imageUrlsPic;
	protected AuthentificatorMasterKey masterKey;
	protected ImageView backgroundOffert, imagenProduct;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	protected Toolbar tb;
	protected Menu menuBar;
	protected int und;
	/**
	 * Copied from the product; when true, adding to the cart first asks the user for confirmation.
	 */
	protected boolean demand;

	/**
	 * Gets the image loader instance used by the main picture and by the gallery adapter.
	 */
	public ProductDetailsActivity() {
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle base) {
		super.onCreate(base, R.layout.product_details);
		tb = (Toolbar) findViewById(R.id.toolbar);
		egv = (ExpandableHeightGridView) findViewById(R.id.list_view);
		product_layout = (LinearLayout) findViewById(R.id.product_layout);
		mod_layout = (LinearLayout) findViewById(R.id.mod_modulos);
		mod_gallery = (LinearLayout) findViewById(R.id.mod_gallery);
		tvProduct = (TextView) findViewById(R.id.product_name);
		tvDenProduct = (TextView) findViewById(R.id.product_denominacion);
		productDescOffert = (TextView) findViewById(R.id.product_desc_offert);
		product_bloq_descripcion = (LinearLayout) findViewById(R.id.product_bloq_descripcion);
		productDescrip = (TextView) findViewById(R.id.product_description);
		product_bloq_escandallo = (LinearLayout) findViewById(R.id.product_bloq_escandallo);
		product_list_escandallo = (ExpandableHeightGridView) findViewById(R.id.product_list_escandallo);
		product_list_cualidades = (ExpandableHeightGridView) findViewById(R.id.product_list_cualidades);
		product_bloq_cualidades = (LinearLayout) findViewById(R.id.product_bloq_cualidades);
		productManufacturer = (TextView) findViewById(R.id.product_manufacturer);
		buttonShowDescription = (LinearLayout) findViewById(R.id.buttonShowDescription);
		emptyNetwork = (LinearLayout) findViewById(R.id.empty_network);
		lnDes = (LinearLayout) findViewById(R.id.lnDes);
		productEan = (TextView) findViewById(R.id.product_ean);
		productRef = (TextView) findViewById(R.id.product_ref);
		productPriceAnt = (TextView) findViewById(R.id.product_price_ant);
		productPrice = (TextView) findViewById(R.id.product_price);
		product_textIva = (TextView) findViewById(R.id.product_iva);
		tvCanon = (TextView) findViewById(R.id.tvCanon);
		btn_add_presupuesto = (LinearLayout) findViewById(R.id.add_presupuesto);
		btn_add_carrito = (LinearLayout) findViewById(R.id.add_carrito);
		btn_details_price = (LinearLayout) findViewById(R.id.btn_details_price);
		btn_product_galery = (LinearLayout) findViewById(R.id.btn_product_galery);
		btn_stock = (LinearLayout) findViewById(R.id.stock);
		backgroundOffert = (ImageView) findViewById(R.id.product_img_offert);
		imagenProduct = (ImageView) findViewById(R.id.product_img);
		gallery = (ImageGallery) findViewById(R.id.gallery);

		devuelveJSON = new ClaseConexion();
		masterKey = new AuthentificatorMasterKey(this);

		// code stays null when no extras are present, and that null is what GetUris receives.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			code = extras.getString("Code");
		}

		// The detail fetch starts before the toolbar is configured; its progress dialog appears at
		// once and the page fills in onPostExecute.
		startSearchTask();

		if (tb != null) {
			tb.setTitle(getResources().getString(R.string.details));
			setSupportActionBar(tb);
		}

		//---- Set Background colors------
		if (sp.getBoolean("isPrefMargin", false))
			tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
		else
			tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
		//-----------------------------------

		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The retry action on the network error view hides the error and repeats the whole detail
		// load, which again chains the module load on success.
		ErrorNetwork.init(this, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ErrorNetwork.dismissError();
				startSearchTask();
			}

		});

		// dl is the drawer from MenuActivity; onResume calls syncState so the toggle icon matches
		// the drawer state.
		action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		dl.addDrawerListener(action);
		// Shared by the main image and every gallery cell: a stub image while loading, ic_empty
		// for an empty URI and ic_error on failure, with memory and disk caching.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.preview).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).build();
		gallery.setOnItemClickListener(this);
	}

	/**
	 * Builds the detail URL from the product code and hands it to Conectar, whose success path
	 * then calls startModTask.
	 */
	public void startSearchTask() {
		url_codificada = GetUris.getProductDetails(code, true);
		url_consulta = "https://api.shop.example/webservice/wsdl.server.mobile.php/ProductsDetails" + url_codificada;
		new Conectar().execute();
	}

	/**
	 * Needs familyCode and subfamilyCode from a finished detail load, which holds because only
	 * Conectar's onPostExecute calls it. The three requests go to last views, related products and
	 * offers, with the numeric strings passed to GetUris as given. It overwrites url_consulta,
	 * which Conectar has already used by then.
	 */
	public void startModTask() {
		url_codificada = GetUris.getProductLastViews("", "", code, "4", "");
		url_codificada2 = GetUris.getProductViews(familyCode, subfamilyCode, code, "3");
		url_codificada3 = GetUris.getProductOffert(familyCode, subfamilyCode, code, "8", "");
		url_consulta = "https://api.shop.example/webservice/wsdl.server.mobile.php/getProductsLastViews?token=" + url_codificada;
		url_consulta2 = "https://api.shop.example/webservice/wsdl.server.mobile.php/getProductsViews" + url_codificada2;
		url_consulta3 = "https://api.shop.example/webservice/wsdl.server.mobile.php/getProductsOffert?token=" + url_codificada3;
		new ModulesTask().execute();
	}

	/**
	 * Quantity dialog shared by the budget and cart buttons. The plus button caps the value at
	 * 100, the minus button floors it at 1, and an empty field becomes 1 on either press.
	 * Confirming requires a non-empty value, then builds the cart line URL and runs AddCartTask.
	 */
	public void dialogAddCart() {

		final Dialog myDialog2 = new Dialog(this);
		myDialog2.setTitle(getResources().getString(R.string.addUnds));
		myDialog2.setContentView(R.layout.item_product_add_cart);
		myDialog2.setCanceledOnTouchOutside(true);
		myDialog2.show();
		final EditText editTextUnid = (EditText) myDialog2.findViewById(R.id.edit_product_unid);
		LinearLayout editUnidAdd = (LinearLayout) myDialog2.findViewById(R.id.btn_add);
		LinearLayout editUnidDel = (LinearLayout) myDialog2.findViewById(R.id.btn_del);
		Button btn_add_cart = (Button) myDialog2.findViewById(R.id.btn_product_add_cart);

		// Puts the caret after the current text so typing appends to it; each button does the same
		// after rewriting the value.
		editTextUnid.setSelection(editTextUnid.getText().length());
		editUnidAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int num, sum;
				if (editTextUnid.getText().length() > 0) {
					num = Integer.parseInt(editTextUnid.getText().toString());
					sum = num + 1;
					// Example: 99 becomes 100, and 100 stays 100 because 101 is clamped back.
					if (sum >= 100) sum = 100;
				} else {
					sum = 1;
				}
				editTextUnid.setText("" + sum);
				editTextUnid.setSelection(editTextUnid.getText().length());
			}
		});

		editUnidDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int num, rest;
				if (editTextUnid.getText().length() > 0) {
					num = Integer.parseInt(editTextUnid.getText().toString());
					rest = num - 1;
					// Example: 1 stays 1, because 0 is raised back to 1.
					if (rest <= 0) rest = 1;
				} else {
					rest = 1;
				}
				editTextUnid.setText("" + rest);
				editTextUnid.setSelection(editTextUnid.getText().length());
			}
		});

		btn_add_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty quantity shows a field error and keeps the dialog open instead of
				// sending a request.
				if (editTextUnid.getText().length() == 0) {
					editTextUnid.setError(getResources().getString(R.string.error_field_required));
					return;
				}
				myDialog2.dismiss();
				// The typed quantity is parsed here and passed to GetUris together with the
				// product code.
				url_codificada = GetUris.setCartAddLine(code, Integer.parseInt(editTextUnid.getText().toString()));
				url_consulta = "https://api.shop.example/webservice/wsdl.server.mobile.php/setCartAdd" + url_codificada;
				new AddCartTask().execute();
			}
		});
	}

	/**
	 * Pulls the gallery left with a negative left margin of widthPixels/2 + xdpi/2 - 20 pixels.
	 * Example: width 1080 and xdpi 420 give -(540 + 210 - 20) = -730. The other three margins are
	 * kept as they were.
	 */
	private void alingGalleryToLeft(ImageGallery g) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) g.getLayoutParams();
		mlp.setMargins((int) -(metrics.widthPixels / 2 + metrics.xdpi / 2 - 20), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_general, menu);
		menu.findItem(R.id.OpcSearch).setVisible(true);
		menu.findItem(R.id.OpcFavoriteProduct).setVisible(true);
		menu.findItem(R.id.OpcShare).setVisible(true);
		menu.findItem(R.id.OpcRefresh).setVisible(true);
		menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuBar = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.OpcSearch: {
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				return true;
			}
			case R.id.OpcFavoriteProduct: {
				// The server toggles the favorite; AddFavoriteTask reads its return code to set
				// the icon and message.
				url_codificada = GetUris.setProductFavorite(code, familyCode, subfamilyCode);
				url_consulta = "https://api.shop.example/webservice/wsdl.server.mobile.php/setProductFavorite" + url_codificada;
				new AddFavoriteTask().execute();
				return true;
			}
			case R.id.OpcRefresh:
				// Removes the previously inflated suggestion modules before the reload chains
				// ModulesTask, which adds them to mod_layout again, and hides any earlier network
				// error.
				mod_layout.removeAllViews();
				emptyNetwork.setVisibility(View.GONE);
				startSearchTask();
				return true;
			case R.id.OpcShare:
				// Share does nothing until a product has loaded.
				if (product == null) return true;
				String temp_cualid = "";
				imagenProduct.buildDrawingCache();
				Bitmap bitmap = imagenProduct.getDrawingCache();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("*/*");
				// Adds one technical line per quality, each using only the first value of that
				// quality.
				if (product.getCualidades().size() > 0) {
					temp_cualid = "\nDetalles técnicos:\n";
					for (int i = 0; i < product.getCualidades().size(); i++) {
						temp_cualid += product.getCualidades().get(i).getNameCualidad() + ": " + product.getCualidades().get(i).getValores().get(0).getNameValor() + "\n";
					}
				}
				final String text_cualid = temp_cualid;
				try {
					// The cached image is written as a full-quality PNG in the app cache
					// directory, with the bitmap's string form as the file name.
					File file = new File(this.getCacheDir(), bitmap + ".png");
					FileOutputStream fOut = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
					// Made readable by all apps because the file is handed to the receiving app as
					// a plain file URI.
					file.setReadable(true, false);
					intent.putExtra(Intent.EXTRA_SUBJECT, product.getName());
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_TEXT, product.getDenominacion() + "\n" +
							"REF: " + product.getCode() + "\n\n" +
							"PRECIO: " + Product.formatPrice(product.getPVP()) + Product.euro + "\n" + text_cualid);
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
					return true;
				}
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.shareIn)));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns true when the package manager knows the given package and false when it throws
	 * NameNotFoundException.
	 */
	private boolean getInstallAplication(String pack, Context context) {
		boolean ins;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
			ins = true;
		} catch (PackageManager.NameNotFoundException e) {
			ins = false;
		}
		return ins;
	}

	/**
	 * Dispatches clicks by view id; the budget button goes straight to the quantity dialog, while
	 * the cart button may first show a warning.
	 */
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.add_presupuesto:
				dialogAddCart();
				break;
			case R.id.add_carrito: {
				// With the margin preference on, the cart is not used; the dialog offers to open
				// the profile screen on tab 2, through the master-key screen when the passcode
				// block is active.
				if (sp.getBoolean("isPrefMargin", false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.warning));
					builder.setMessage(getResources().getString(R.string.notice));
					builder.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(ProductDetailsActivity.this, PerfilFragmentActivity.class);
							intent.putExtra("tab_activa", 2);
							if (masterKey.is_block_passcode())
								masterKey.startActivityMasterKey(intent);
							else
								startActivity(intent);
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancel), null);
					builder.create();
					builder.show();
				} else {
					// A product flagged as on demand needs an extra confirmation before the
					// quantity dialog opens.
					if (demand) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getResources().getString(R.string.warning));
						builder.setMessage(getResources().getString(R.string.demand));
						builder.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialogAddCart();
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.cancel), null);
						builder.create();
						builder.show();
					} else {
						dialogAddCart();
					}
				}
				break;
			}
			case R.id.stock: {
				// Asks the server for store stock of this product; StockTask formats the reply.
				url_codificada = GetUris.getStockRequestStore(code);
				url_consulta = "https://api.shop.example/webservice/wsdl.server.mobile.php/getStockRequestStore" + url_codificada;
				new StockTask().execute();
				break;
			}
			case R.id.btn_product_galery: {
				// Opens the pager at the first picture; the button only becomes visible once
				// Conectar has filled imageUrlsPic.
				Intent intent = new Intent(this, ImagePagerActivity.class);
				intent.putExtra("ImageUrlsPic", imageUrlsPic);
				intent.putExtra("ImagePosition", 0);
				startActivity(intent);
				break;
			}
			case R.id.btn_details_price: {
				// Blocked users get a notice instead of the price breakdown, in line with Conectar
				// hiding prices for them.
				if (GlobalParams.BLOQ_USER) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.bloq_client));
					builder.setMessage(getResources().getString(R.string.bloq_msg));
					builder.setPositiveButton(getResources().getString(R.string.acept), null);
					builder.create();
					builder.show();
				} else {
					final Dialog myDialog = new Dialog(this);
					myDialog.setTitle(getResources().getString(R.string.priceDetails));
					myDialog.setContentView(R.layout.item_product_details_price);
					myDialog.setCanceledOnTouchOutside(true);
					myDialog.show();

					TextView product_details_price_margin_pvp = (TextView) myDialog.findViewById(R.id.product_details_price_margin_pvp);
					TextView product_details_price_pvdoc = (TextView) myDialog.findViewById(R.id.product_details_price_pvdoc);
					TextView product_details_price_pvdos = (TextView) myDialog.findViewById(R.id.product_details_price_pvdos);
					TextView product_details_price_pvpc = (TextView) myDialog.findViewById(R.id.product_details_price_pvpc);
					TextView product_details_price_pvdc = (TextView) myDialog.findViewById(R.id.product_details_price_pvdc);
					TextView product_details_price_pvds = (TextView) myDialog.findViewById(R.id.product_details_price_pvds);
					TextView product_details_price_ganancia = (TextView) myDialog.findViewById(R.id.product_details_price_ganancia);
					TextView product_details_price_canon = (TextView) myDialog.findViewById(R.id.product_details_price_canon);
					TextView product_details_canon_text = (TextView) myDialog.findViewById(R.id.product_details_canon_text);
					TextView product_details_canon_inc = (TextView) myDialog.findViewById(R.id.tvCanonInc);
					TextView product_details_canon_inc2 = (TextView) myDialog.findViewById(R.id.tvCanonInc2);
					TextView product_details_canon_inc3 = (TextView) myDialog.findViewById(R.id.tvCanonInc3);

					// Reads product, so it assumes the detail load has finished. Each later block
					// below overwrites some of the texts set before it, so the last matching rule
					// wins.
					double canon = product.getCanon();
					double pvdc = product.getPVDC(), pvpc = product.getPVP(), pvp = product.getMarginPVP();

					// With a canon, canon * 1.21 is added to the three displayed prices. Example:
					// canon 2.00 adds 2.42, so a PVDC of 10.00 shows as 12.42. The profit line
					// below still uses the raw PVP minus PVDC without canon.
					if (product.getCanon() > 0) {
						product_details_canon_text.setVisibility(View.VISIBLE);
						product_details_price_canon.setVisibility(View.VISIBLE);
						product_details_canon_inc.setVisibility(View.VISIBLE);
						product_details_canon_inc2.setVisibility(View.VISIBLE);
						product_details_canon_inc3.setVisibility(View.VISIBLE);
						product_details_price_canon.setText(Product.formatPrice(product.getCanon()) + Product.euro);
						pvdc += canon * 1.21;
						pvpc += canon * 1.21;
						pvp += canon * 1.21;
					}
					product_details_price_margin_pvp.setText(Product.formatPriceNo(product.getPVPM()) + "%");
					product_details_price_pvdc.setText(Product.formatPrice(pvdc) + Product.euro);
					product_details_price_pvds.setText(Product.formatPrice(product.getPVDS()) + Product.euro);
					product_details_price_pvpc.setText(Product.formatPrice(pvpc) + Product.euro);
					product_details_price_ganancia.setText(Product.formatPrice(product.getPVP() - product.getPVDC()) + Product.euro);
					// Offers replace margin and profit. Example: base 10.00 with no canon gives
					// pvdoc = 2.10 + 10.00 = 12.10; with PVP 20.00 the margin is round(100 - 60.5)
					// = round(39.5) = 40% and the profit 7.90.
					if (product.getOffert()) {
						double pvdos = product.getOffertPriceBase(), pvdoc = ((pvdos * 21) / 100) + pvdos + (canon * 1.21);
						product_details_price_margin_pvp.setText(Product.formatPriceNo(Math.round(100 - ((pvdoc / product.getPVP()) * 100))) + "%");
						product_details_price_ganancia.setText(Product.formatPrice(product.getPVP() - pvdoc) + Product.euro);
						product_details_price_pvdoc.setText(Product.formatPrice(pvdoc) + Product.euro);
						product_details_price_pvdos.setText(Product.formatPrice(pvdos) + Product.euro);
					}
					// With the margin preference, a stored margin above zero is shown as is.
					// Otherwise it is recomputed from the raw PVDC: PVDC 12 and PVP 20 give 100 -
					// 60 = 40%. The PVP line then shows the margin PVP with any canon added.
					if (sp.getBoolean("isPrefMargin", false)) {
						if (product.getMargin() > 0) {
							product_details_price_margin_pvp.setText(product.getMargin() + "%");
							product_details_price_ganancia.setText(Product.formatPrice(product.getMarginDif()) + Product.euro);
						} else {
							pvdc = product.getPVDC();
							product_details_price_margin_pvp.setText(Product.formatPriceNo(Math.round(100 - ((pvdc / product.getPVP()) * 100))) + "%");
							product_details_price_ganancia.setText(Product.formatPrice(product.getPVP() - pvdc) + Product.euro);
						}
						product_details_price_pvpc.setText(Product.formatPrice(pvp) + Product.euro);
					}
				}
				break;
			}
			// Expanded lets the text wrap with weight 1; collapsed fixes it at 80dp, for example
			// 160 pixels at density 2.0 (80 * 2 + 0.5 truncated).
			case R.id.buttonShowDescription:
				final ScrollView scroll = (ScrollView) findViewById(R.id.scrollview);
				ImageView image = (ImageView) findViewById(R.id.imgBtnShowDescription);
				if (!showDescription) {
					productDescrip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					image.setImageResource(R.drawable.ic_action_collapse);
					showDescription = true;
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					float scale = this.getResources().getDisplayMetrics().density;
					int dip = (int) (80 * scale + 0.5f);
					params.height = dip;
					productDescrip.setLayoutParams(params);
					image.setImageResource(R.drawable.ic_action_expand);
					showDescription = false;
					// After collapsing, scrolls to the combined height of the qualities block and
					// lnDes so the view returns near the description.
					scroll.setScrollY(product_bloq_cualidades.getHeight() + lnDes.getHeight());
				}
				break;
			default:
				break;

		}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.gallery: {
				Intent intent = new Intent(this, ImagePagerActivity.class);
				intent.putExtra("ImageUrlsPic", imageUrlsPic);
				intent.putExtra("ImagePosition", position);
				startActivity(intent);
				break;
			}
			case R.id.product_list_escandallo:
				Intent intent = new Intent(this, ProductDetailsActivity.class);
				intent.putExtra("Code", product.getEscandalloData().get(position).getCode());
				startActivity(intent);
				break;
			default:
				break;

		}
	}

	@Override
	protected void onResume() {
		// Keeps the drawer toggle in sync and returns the gallery to its first picture whenever
		// the screen comes back.
		action.syncState();
		super.onResume();
		gallery.setSelection(0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Gallery adapter backed by imageUrls; it is set only after Conectar fills that array, so
	 * getCount never sees null there.
	 */
	private class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when one is given and otherwise inflates a new image cell;
			// the loader then fills it from the URL at this position.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
			}
			imageLoader.displayImage(imageUrls[position], imageView, options);
			return imageView;
		}
	}

	/**
	 * Sends the cart line and reports the result: return 0 is an error, 1 added, 2 already in the
	 * cart, and any other code is unknown. Like the other tasks, it shows a progress dialog the
	 * user cannot cancel until the reply arrives.
	 */
	class AddCartTask extends AsyncTask<String, String, JSONObject> {
		/** * Before starting background thread Show Progress Dialog  * */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProductDetailsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * A null response and an exception both end as null, which onPostExecute reports as a
		 * generic error.
		 */
		protected JSONObject doInBackground(String... args) {
			try {
				jsonObject = devuelveJSON.sendRequest(url_consulta);
				if (jsonObject != null)
					return jsonObject;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(JSONObject json) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			/**	* Callback JSON*/
			if (json!=null) {
				try {
					int codReturn = json.getInt("return");
					switch(codReturn){
						case 0:
							Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.errorCart), Snackbar.LENGTH_LONG).show();
							break;
						case 1:
							Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.okCart), Snackbar.LENGTH_LONG).show();
							break;
						case 2:
							Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.repitCart), Snackbar.LENGTH_LONG).show();
							break;
						default:
							Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unknownCart), Snackbar.LENGTH_LONG).show();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Formats the stock reply when "result" is true; a false result shows a generic error.
	 */
	class StockTask extends AsyncTask<String, String, JSONObject> {
		/** * Before starting background thread Show Progress Dialog  * */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProductDetailsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected JSONObject doInBackground(String... args) {
			try {
				jsonObject = devuelveJSON.sendRequest(url_consulta);
				if (jsonObject != null)
					return jsonObject;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(JSONObject json) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			/**	* Callback JSON*/
			if (json!=null) {
				try {
					boolean codReturn = json.getBoolean("result");
					if(codReturn){
						String stockCentral, stockGranada, undPte,date;

						// Counts above 100 show a fixed resource text instead of the number;
						// pending incoming units above 50 show the "fifty" text.
						if(json.getInt("CENTRAL")>100){
							stockCentral=getResources().getString(R.string.centralUnds);
						}else{
							stockCentral=""+json.getInt("CENTRAL");
						}
						if(json.getInt("GRANADA")>100){
							stockGranada=getResources().getString(R.string.centralUnds);
						}else{
							stockGranada=""+json.getInt("GRANADA");
						}
						if(json.getInt("unidades_entrada")>50){
							undPte=getResources().getString(R.string.pteUnds)+" "+getResources().getString(R.string.fifty)+" "+getResources().getString(R.string.und);
						}else{
							undPte=getResources().getString(R.string.pteUnds)+" "+json.getInt("unidades_entrada")+" "+getResources().getString(R.string.und);
						}
						// An empty arrival date is shown with the "unknown" text.
						if(json.getString("fecha_entrada").equals("")){
							date=getResources().getString(R.string.date)+" "+getResources().getString(R.string.unknown);
						}else{
							date=getResources().getString(R.string.date)+" "+json.getString("fecha_entrada");
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailsActivity.this);
						builder.setTitle(getResources().getString(R.string.stock));
						// When the first store has stock, only the two store lines are shown; when
						// it is 0 or less, the pending units and arrival date are added. Example:
						// CENTRAL 150 shows the capped text only, CENTRAL 0 shows all four lines.
						if(json.getInt("CENTRAL")>0){
							builder.setMessage(
									getResources().getString(R.string.central)+" "+stockCentral+getResources().getString(R.string.und)+"\n"+
											getResources().getString(R.string.granada)+" "+stockGranada+" "+getResources().getString(R.string.und));
						}else{
							builder.setMessage(getResources().getString(R.string.central)+" "+stockCentral+getResources().getString(R.string.und)+" \n"+
									getResources().getString(R.string.granada)+" "+stockGranada+getResources().getString(R.string.und)+" \n\n"+
									undPte+"\n"+
									date);
						}
						builder.setPositiveButton(getResources().getString(R.string.acept), null);
						builder.create();
						builder.show();
					}else{
						Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads the three suggestion lists in sequence on one background thread; success is judged
	 * only by the first response.
	 */
	class ModulesTask extends AsyncTask<String, String, JSONObject> {
		/** * Before starting background thread Show Progress Dialog  * */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProductDetailsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected JSONObject doInBackground(String... args) {
			try {
				jsonObject = devuelveJSON.sendRequest(url_consulta);
				jsonObject2 = devuelveJSON.sendRequest(url_consulta2);
				jsonObject3 = devuelveJSON.sendRequest(url_consulta3);

				resultProductLastViews = Mapeos.mapProductModule(jsonObject);

				resultProductSimil = Mapeos.mapProductModule(jsonObject2);

				resultProductOfferts = Mapeos.mapProductModule(jsonObject3);

				if (jsonObject != null) {
					return jsonObject;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(JSONObject json) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			/**	* Callback JSON*/
			if (json!=null) {

				// One inflater is reused for all modules, resetting title, subtitle and products
				// before each setView. Modules appear in the order offers, related products, last
				// views, and each only when its list is non-empty.
				ModuleSuggestInflater module = new ModuleSuggestInflater(ProductDetailsActivity.this, mod_layout);
				module.setLinearPadding(0);

				// Module Products Offerts
				if (resultProductOfferts.size() > 0) {
					module.setTitle(getResources().getString(R.string.relOfferts));
					module.setSubTitle(getResources().getString(R.string.moreRelOfferts));
					module.setListProducts(resultProductOfferts);
					module.setNumColum(4);
					module.setAnimation(true);
					module.setClickActivityFinish();
					module.setView();
				}

				// Module Product Simil
				if (resultProductSimil.size() > 0) {
					module.setTitle(getResources().getString(R.string.relProducts));
					module.setSubTitle(getResources().getString(R.string.moreRelProducts));
					module.setListProducts(resultProductSimil);
					module.setAnimation(true);
					module.setClickActivityFinish();
					module.setView();
				}

				//  Module Product Last Views
				if (resultProductLastViews.size() > 0) {
					module.setTitle(getResources().getString(R.string.lastViewsProducts));
					module.setSubTitle(getResources().getString(R.string.moreLastViews));
					module.setListProducts(resultProductLastViews);
					module.setAnimation(true);
					module.setNumColum(4);
					module.setClickActivityFinish();
					module.setView();
				}

			} else {
				emptyNetwork.setVisibility(View.VISIBLE);
				Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Toggles the favorite and mirrors the server's answer in the menu: 0 sets the white star with
	 * a removal message, 1 the filled star with an added message, and other codes change nothing.
	 */
	class AddFavoriteTask extends AsyncTask<String, String, JSONObject> {
		/** * Before starting background thread Show Progress Dialog  * */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProductDetailsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected JSONObject doInBackground(String... args) {
			try {
				jsonObject = devuelveJSON.sendRequest(url_consulta);
				if (jsonObject != null)
					return jsonObject;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(JSONObject json) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			/**	* Callback JSON*/
			if (json!=null) {
				try {
					int codReturn = json.getInt("return");
					switch(codReturn){
						case 0:
							menuBar.findItem(R.id.OpcFavoriteProduct).setIcon(R.mipmap.ic_estrella_blanca);
							Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.delFav), Snackbar.LENGTH_LONG).show();
							break;
						case 1:
							menuBar.findItem(R.id.OpcFavoriteProduct).setIcon(R.mipmap.ic_estrella);
							Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.addFav), Snackbar.LENGTH_LONG).show();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads the product details and fills the page; on success it starts the suggestion modules.
	 */
	class Conectar extends AsyncTask<String, String, JSONObject> {
		/** * Before starting background thread Show Progress Dialog  * */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProductDetailsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected JSONObject doInBackground(String... args) {
			try {
				jsonObject = devuelveJSON.sendRequest(url_consulta);
				if (jsonObject != null)
					return jsonObject;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(JSONObject json) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			/**	* Callback JSON*/
			if (json!=null) {

				try {
					// Sets product, familyCode, subfamilyCode and demand first, because later
					// clicks and startModTask read them.
					product = Mapeos.mapProductDetails(json);

					product_layout.setVisibility(View.VISIBLE);
					familyCode = product.getFamilyCode();
					subfamilyCode = product.getSubFamilyCode();
					demand = product.getDemand();

					tvProduct.setText(product.getDenominacion());
					tvDenProduct.setText(product.getDenominacion());
					try {
						// The description arrives Base64-encoded; it is decoded and then rendered
						// as HTML, and a decoding error leaves the field empty.
						productDescrip.setText(Html.fromHtml(Base64.Base64Decode(product.getDescripcion())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					productManufacturer.setText(product.getManufacturerName());
					productEan.setText("EAN: " + product.getEan());
					productRef.setText("REF: " + product.getCode());
					// Blocked users see no prices. Otherwise the label follows the preferences:
					// margin mode shows PVP; the VAT preference shows PVDC, or the offer price for
					// offers; with neither, PVDS is shown and the label turns red.
					if (GlobalParams.BLOQ_USER) {
						productPrice.setVisibility(View.GONE);
						productPriceAnt.setVisibility(View.GONE);
					} else {
						productPrice.setVisibility(View.VISIBLE);
						productPriceAnt.setVisibility(View.VISIBLE);
						if (sp.getBoolean("isPrefMargin", false)) {
							productPrice.setText(Product.formatPrice(product.getPVP()) + Product.euro);
							product_textIva.setText("PVP IVA inc");
						} else if (sp.getBoolean("isPrefIva", false) && product.getOffert() == false) {
							productPrice.setText(Product.formatPrice(product.getPVDC()) + Product.euro);
							product_textIva.setText("PVD IVA inc");
						} else if (sp.getBoolean("isPrefIva", false) && product.getOffert() == true) {
							productPrice.setText(Product.formatPrice(product.getOffertPrice()) + Product.euro);
							product_textIva.setText("PVD IVA inc");
						} else {
							productPrice.setText(Product.formatPrice(product.getPVDS()) + Product.euro);
							product_textIva.setTextColor(Color.RED);
							product_textIva.setText("PVD IVA no inc");
						}
						if (product.getCanon() > 0)
							tvCanon.setVisibility(View.VISIBLE);
						// Offers show a badge with the discount percent and the previous PVD
						// price.
						if (product.getOffert()) {
							backgroundOffert.setVisibility(View.VISIBLE);
							productDescOffert.setVisibility(View.VISIBLE);
							productDescOffert.setText(product.getOffertDiscount() + "%");
							productPriceAnt.setText("Antes: " + Product.formatPrice(product.getPVD()) + Product.euro);
							productPriceAnt.setVisibility(View.VISIBLE);
						}
					}
					imageLoader.displayImage(product.getPictureUrl(), imagenProduct, options);

					// The star is only set to filled here, never reset to white, so a refresh
					// keeps whatever icon is already showing.
					if (product.getFavorite()) menuBar.findItem(R.id.OpcFavoriteProduct).setIcon(R.mipmap.ic_estrella);
					//---- Bloque espeficicaciones -----------
					if (product.getEscandallo()) {
						product_bloq_descripcion.setVisibility(View.GONE);
						product_bloq_escandallo.setVisibility(View.VISIBLE);

						ProductEscandalloAdapter adapterEscandallo = new ProductEscandalloAdapter(ProductDetailsActivity.this, product.getEscandalloData());

						product_list_escandallo.setAdapter(adapterEscandallo);
						product_list_escandallo.setExpanded(true);

						product_list_escandallo.setOnItemClickListener(ProductDetailsActivity.this);
					}

					//---- Bloque Cualidades -----------
					if (product.getCualidades().size() > 0) {
						product_bloq_cualidades.setVisibility(View.VISIBLE);

						ProductCualidadesAdapter adapterCualidades = new ProductCualidadesAdapter(ProductDetailsActivity.this, product.getCualidades());

						product_list_cualidades.setAdapter(adapterCualidades);
						product_list_cualidades.setExpanded(true);
					}

					//---- Bloque Galeria -----------
					final JSONArray jsonGallery = new JSONArray(product.getPictureGallery());
					final JSONArray jsonGalleryPic = new JSONArray(product.getPictureGalleryPic());

					if (jsonGallery.length() > 0) {
						imageUrls = new String[jsonGallery.length()];
						imageUrlsPic = new String[jsonGallery.length()];
						for (int i = 0; i < jsonGallery.length(); i++) {
							imageUrls[i] = new String(jsonGallery.get(i).toString());
							imageUrlsPic[i] = new String(jsonGalleryPic.get(i).toString());
						}
						gallery.setAdapter(new ImageGalleryAdapter());
						gallery.setScrolling(true);
						alingGalleryToLeft(gallery);
						mod_gallery.setVisibility(View.VISIBLE);
						btn_product_galery.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after the try block, so the modules still load when parsing stops early
				// with a JSONException.
				startModTask();
			} else {
				emptyNetwork.setVisibility(View.VISIBLE);
				Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
			}
		}
	}
}
