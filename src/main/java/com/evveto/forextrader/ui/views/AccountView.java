/*
 * Builds the account summary screen: a header with a shield and title above an expandable list
 * with three always-open groups for balances, open positions and pending orders. The inner adapter
 * reads the shared MetaData singleton each time the list asks for rows, so calling update() after
 * trading data changes is enough to redraw everything. For positions, getChildrenCount rebuilds
 * the row list (_cells) before getChildView and onChildClick index into it, and per-product expand
 * state lives in _isOpen across rebuilds. Tapping a position or order row starts a details
 * activity for a result, keyed by a RequestCode ordinal.
 */
package com.evveto.forextrader.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.OrderDetailsActivity;
import com.evveto.forextrader.ui.activity.PositionDetailsActivity;
import com.evveto.forextrader.ui.controls.RainbowProgressView;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.headers.AccountSectionHeader;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class AccountView extends BaseThemeLinearLayout {

	private Shield _shield = null;

	public ExpandableListView elv;
	private LinearLayout accountLayout;
	Context mcontext;
	/**
	 * Adapter that supplies all three groups and also handles row taps; it is created once in
	 * init().
	 */
	SummaryExpandableListAdapter mAdapter; 
	
    public AccountView(Context context)
    {
        super(context);
        mcontext = context;
        init();
    }

    public AccountView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        mcontext = context;
        init();
    }

	
	/**
	 * Call when trading data changes: notifyDataSetChanged makes the list query getChildrenCount
	 * again, which rebuilds the position rows, and then redraw every child view. init() must have
	 * run first so that _shield and mAdapter are set.
	 */
	public void update(){
		_shield.updateTime();
		mAdapter.notifyDataSetChanged();
	}
	

	
	public void init()
	{
		// Inflates v_account into this view itself, so the findViewById calls below search inside
		// that layout.
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService( Context.LAYOUT_INFLATER_SERVICE  );
		inflater.inflate(R.layout.v_account, this);
		
		accountLayout = (LinearLayout) findViewById(R.id.accountLayout);
		elv = (ExpandableListView) findViewById(R.id.summary_expandable_view);
        mAdapter = new SummaryExpandableListAdapter();
        elv.setAdapter(mAdapter);
        elv.setOnChildClickListener(mAdapter);
        elv.setGroupIndicator(null);
        // Groups can only be expanded once the adapter is set; together with onGroupCollapsed
        // these three calls keep every group open.
        elv.expandGroup(0);
        elv.expandGroup(1);
        elv.expandGroup(2);

		_shield = (Shield) findViewById(R.id.shield);
        RateHeader shieldHeader = (RateHeader) findViewById(R.id.header);
        shieldHeader.setTitle(mcontext.getString(R.string.tab_summary).toUpperCase());
		TypefaceManager.typeface(this);
        
		updateThemeElements();
	}
	
	
	@Override
	public void updateThemeElements() {
		// Uses the drawable that the current theme maps the ivory background to; accountLayout
		// must already be found, which is why init() calls this last.
		accountLayout.setBackgroundResource( ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory) );
	}
	
	/**
	 * One row of the positions group. data is the position or deal table itself, not a copy;
	 * isChild marks a single deal shown under an expanded product, and hasChild marks a product
	 * row that gets the expand button.
	 */
	private class CellInfo{
		public Hashtable<String, String>	data;
		public Boolean	isChild;
		public Boolean	hasChild;
	}

	   
	/**
	 * Group indices in display order; getGroupCount returns eSummaryCount and the adapter switches
	 * on these values.
	 */
	final private static int eSummaryBalances = 0;
	final private static int eSummaryPositions = 1;
	final private static int eSummaryOrders = 2;
	final private static int eSummaryCount = 3;

	// 0 - eSummaryBalances =====================================
	final private static int eBalRowAccBalance = 0;
	final private static int eBalRowUnrealizedPL = 1;
	final private static int eBalRowRealizedPL = 2;
	final private static int eBalRowMarginUtilized = 3;
	final private static int eBalRowMarginBalance = 4;
	final private static int eBalRowMarginRemaining = 5;
	/**
	 * Row order within the balances group; getChildrenCount returns eBalRowCount, so a new row
	 * needs a constant before it and a case in getChildView.
	 */
	final private static int eBalRowCount = 6;
	
	/**
	 * Text size and flag scale for deal rows under an expanded product; scaleKoef shrinks each
	 * flag to 99% of its drawable's minimum size, e.g. a 40-pixel flag becomes (int)39.6 = 39.
	 */
	final private static float childTextSize = 10.0f;
	final private static float scaleKoef = 0.99f;
	
	public class SummaryExpandableListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener
	{
        
        /**
         * Expand state per product key; an entry exists only for products that have deal rows, and
         * it survives each rebuild of _cells.
         */
        private Hashtable<String, Boolean>	_isOpen = null;
        /**
         * Flattened rows of the positions group, rebuilt by refreshDataSource; group child i after
         * the header maps to _cells.get(i-1).
         */
        private ArrayList<CellInfo>			_cells = null;
        
        
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Children are identified by their index only, which also serves as their stable id.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			int res = 0;
			
			switch (groupPosition)
			{
				case eSummaryBalances:
					res = eBalRowCount;	
					break;
				case eSummaryPositions:
					// _cells is rebuilt here because the list asks for the count before any child
					// view, so getChildView and onChildClick then read a current list.
					refreshDataSource();
					res = _cells.size();
					// One row is always added: the column header when there are positions, or the
					// no-open-positions notice when _cells is empty. E.g. two products, one
					// expanded into three deals, give 2 + 3 + 1 = 6 rows.
					if(res >= 0)
						res++;
					break;
				case eSummaryOrders:
					res = MetaData.instance().mdTradingData.mdOrderBlotter.size();
					// An empty blotter still gets one row, used for the no-open-orders notice.
					if(res == 0)
						res++;
					break;
			}
			
			return res;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			// A fresh view is built for every child, and any exception inside the try replaces the
			// row with an empty View.
			View v = null;
			LayoutInflater inflater = LayoutInflater.from( mcontext );
			try{
			switch (groupPosition)
			{
			case eSummaryBalances:
				// Every balance row shares the two-label cell except margin remaining, which
				// becomes a progress bar.
				if( childPosition != eBalRowMarginRemaining )
				{
					v = inflater.inflate( R.layout.cell_base_2label, null);
					
					String lText;
					String rText = null;
					double value = 0.0;
					
					String currencySymbol = ForexCalculation.getCurrencySymbolForBaseProduct();
					
					switch (childPosition)
					{
						case eBalRowAccBalance:
							lText = mcontext.getString(R.string.summary_account_balance);
							// A missing blotter key leaves the value at 0, shown as the currency
							// symbol plus 0.00.
							if (MetaData.instance().mdTradingData.mdMarginBlotter.containsKey(ClientServerConstants.cstrMdPostedMargin)) 
							{
								value = Double.parseDouble(MetaData.instance().mdTradingData.mdMarginBlotter.get(ClientServerConstants.cstrMdPostedMargin));
							}
							rText = currencySymbol+Utils.formatCurrencyValueWithFractionalDigits( value, 2 );
							break;
						case eBalRowUnrealizedPL:
							lText = mcontext.getString(Utils.isLocaleAuOrGb() ? R.string.summary_unrealised_pl : R.string.summary_unrealized_pl);
							rText = currencySymbol + Utils.formatCurrencyValueWithFractionalDigits( ForexCalculation.unrealizedProfitLossForAccount(), 2 );
							break;
						case eBalRowRealizedPL:
							lText = mcontext.getString(Utils.isLocaleAuOrGb() ? R.string.summary_realised_pl : R.string.summary_realized_pl);
							if (MetaData.instance().mdTradingData.mdMarginBlotter.containsKey(ClientServerConstants.cstrMdRealizedProfit))
							{
								value = Double.parseDouble(MetaData.instance().mdTradingData.mdMarginBlotter.get(ClientServerConstants.cstrMdRealizedProfit));
							}
							rText = currencySymbol + Utils.formatCurrencyValueWithFractionalDigits(value , 2);
							break;
						case eBalRowMarginUtilized:
							lText = mcontext.getString(R.string.summary_margin_utilized);
							rText = currencySymbol + Utils.formatCurrencyValueWithFractionalDigits( ForexCalculation.marginRequired(), 2 );
							break;
						case eBalRowMarginBalance:
							lText = mcontext.getString(R.string.summary_margin_balance);
							// Margin balance is posted margin plus realized profit plus unrealized
							// P/L, computed only when both blotter keys exist; otherwise 0.00 is
							// shown. E.g. 5000 posted, -200 realized and 150 unrealized give
							// 4950.00.
							if (MetaData.instance().mdTradingData.mdMarginBlotter.containsKey(ClientServerConstants.cstrMdPostedMargin)
									&&
								MetaData.instance().mdTradingData.mdMarginBlotter.containsKey(ClientServerConstants.cstrMdRealizedProfit))
							{
								double postedMargin = Double.parseDouble(MetaData.instance().mdTradingData.mdMarginBlotter.get(ClientServerConstants.cstrMdPostedMargin));
								double profit = Double.parseDouble(MetaData.instance().mdTradingData.mdMarginBlotter.get(ClientServerConstants.cstrMdRealizedProfit));
								value = postedMargin + profit + ForexCalculation.unrealizedProfitLossForAccount();
							}
							rText = currencySymbol + Utils.formatCurrencyValueWithFractionalDigits( value, 2 );
							break;
						case eBalRowMarginRemaining:
							lText = mcontext.getString(R.string.summary_margin_remaining);
							rText = "";
							break;
						default: 
							lText = new String("Undefined");
							break;
					}
				
					TextView tv1 = (TextView)v.findViewById(R.id.tv1);
					TextView tv2 = (TextView)v.findViewById(R.id.tv2);
					tv1.setText( lText );
					tv2.setText( rText );
				} else 
				{
					// The fraction is 1.0 when no margin is required and the balance is positive,
					// and falls as scaled required margin approaches the balance.
					double progress = CalculateUnrealizedMargin();
					
					RainbowProgressView progressView = new RainbowProgressView(mcontext);
					progressView.setProgress(progress);
					v = progressView;
				}
				break; // end 0 - eSummaryBalances =====================================

			case eSummaryPositions:
				// _cells was filled by getChildrenCount for this pass, so an empty list means the
				// notice row is the only child.
				if(_cells.size() == 0)
				{
					AccountSectionHeader noDataHeader = new AccountSectionHeader(mcontext, true);
					noDataHeader.setText(mcontext.getString(R.string.no_open_positions));	
					v = noDataHeader;
				}else{
					if(childPosition == 0)
					{
						AccountSectionHeader accHeader = new AccountSectionHeader(mcontext, false);
						v = accHeader;
					}else{
						// Offset by one because child 0 is the column header.
						CellInfo currentCell = _cells.get(childPosition-1);
						Hashtable<String, String> position = currentCell.data;
				        String product = position.get(ClientServerConstants.cstrMdProduct);
				        v = inflater.inflate(R.layout.cell_account_position, null);
				        // The button's tag carries the product key so the click handler knows
				        // which _isOpen entry to flip; refreshDataSource has already put that key
				        // in _isOpen for every hasChild row, so the get below finds a value.
				        if(currentCell.hasChild)
				        {
				        	ImageView btnPlus = (ImageView)v.findViewById(R.id.subPositionBtn);
				        	btnPlus.setVisibility(View.VISIBLE);
				        	// Kept non-focusable so that the row itself still receives list
				        	// clicks.
				        	btnPlus.setFocusable(false);
				        	btnPlus.setFocusableInTouchMode(false);
				        	btnPlus.setTag(product);
				        	if(_isOpen.get(product))
				        		btnPlus.setImageBitmap(ResourceManager.getImageById(R.drawable.btn_minus));
				        	else
				        		btnPlus.setImageBitmap(ResourceManager.getImageById(R.drawable.btn_plus));
				        	btnPlus.setMaxWidth(btnPlus.getBackground().getMinimumWidth());
				        	btnPlus.setMaxHeight(btnPlus.getBackground().getMinimumHeight());
				        	btnPlus.setOnClickListener(new View.OnClickListener() 
				        	{
								@Override
								public void onClick(View clickedView) {
									String key = clickedView.getTag().toString();
									Boolean flag = !_isOpen.get(key);
									_isOpen.put(key, flag);
									// Redrawing re-runs getChildrenCount, which adds or drops this
									// product's deal rows.
									notifyDataSetChanged();
								}
							});
				        }
				        
						ImageView flag1View = (ImageView)v.findViewById(R.id.pos_flag_1);
				        ImageView flag2View = (ImageView)v.findViewById(R.id.pos_flag_2);
				        TextView posText  = (TextView)v.findViewById(R.id.pos_text);
				        TextView posQuantity = (TextView)v.findViewById(R.id.pos_quantity);
				        TextView pl  = (TextView)v.findViewById(R.id.pos_pl);
				        
				        // Currency pairs are split on '/' into two flag images, e.g. EUR/USD gives
				        // the EUR and USD flags, while CFD products show the empty flag twice. A
				        // product missing from mdCfdMap throws here and the row falls back to the
				        // blank view.
				        if(!MetaData.instance().mdCfdMap.get(product))
						{
							String [] pairItem = product.split( "\\/" );
							flag1View.setImageBitmap(ResourceManager.getFlagForCurrency(pairItem[0]));
							flag2View.setImageBitmap(ResourceManager.getFlagForCurrency(pairItem[1]));
						}else{
							Bitmap bMap = ResourceManager.getImageByName("flag_empty");
							flag1View.setImageBitmap(bMap);
							flag2View.setImageBitmap(bMap);
						}
				        
				        if(currentCell.isChild)
				        {
				        	v.setBackgroundResource(R.drawable.sub_position_selector);
				        	posText.setTextSize(childTextSize);
				        	posQuantity.setTextSize(childTextSize);
				        	pl.setTextSize(childTextSize);
				        	
				        	// Deal rows shrink both flags by scaleKoef; the size is read from the
				        	// image set just above, so this must follow the flag assignment.
				        	int w = (int)((float)flag1View.getDrawable().getMinimumWidth() * scaleKoef);
							int h = (int)((float)flag1View.getDrawable().getMinimumHeight() * scaleKoef);
							flag1View.setMaxHeight(h);
							flag1View.setMinimumHeight(h);
							flag1View.setMaxWidth(w);
							flag1View.setMinimumWidth(w);
							
				        	w = (int)((float)flag2View.getDrawable().getMinimumWidth() * scaleKoef);
							h = (int)((float)flag2View.getDrawable().getMinimumHeight() * scaleKoef);
							flag2View.setMaxHeight(h);
							flag2View.setMinimumHeight(h);
							flag2View.setMaxWidth(w);
							flag2View.setMinimumWidth(w);
				        }
				        posText.setText(MetaData.instance().mdAliasMap.get(product) );
				        // The contract amount is parsed as an int; a non-integer value throws and
				        // the whole row becomes a blank view.
				        posQuantity.setText(Utils.numberToString(Integer.parseInt((position.get(ClientServerConstants.cstrMdContract))))
				        );
				        double dProfit = ForexCalculation.unrealizedProfitLossForPosition(position);
				        // Values strictly between -0.01 and 0.01 become 0, so a tiny loss such as
				        // -0.004 prints 0.00 in green instead of red.
				        if(dProfit < 0.01 && dProfit > -0.01)
				        	dProfit = 0.0;
				        pl.setText(Utils.formatCurrencyValueWithFractionalDigits(dProfit, 2)  );
				        int color = dProfit >= 0.0 ? 
				        		AccountView.this.getResources().getColor(R.color.pl_green) : 
				        			AccountView.this.getResources().getColor(R.color.pl_red);
				        pl.setTextColor(color);
					}
				}
			break;
			case eSummaryOrders:
				// Matches the single notice row counted in getChildrenCount.
				if(MetaData.instance().mdTradingData.mdOrderBlotter.size() == 0)
				{
					AccountSectionHeader noDataHeader = new AccountSectionHeader(mcontext, true);
					noDataHeader.setText(mcontext.getString(R.string.no_open_orders));	
					v = noDataHeader;
				} else
				{
					MdOrder order = MetaData.instance().mdTradingData.mdOrderBlotter.get(childPosition);
					int subOrderCount = order.subOrdersParams.size();
					// The layout depends on how many linked sub-orders the order has; for a count
					// outside 1 to 3, v stays null, setOrder throws, and the catch returns a blank
					// view.
					if (subOrderCount == 1)      { v = inflater.inflate( R.layout.cell_order1, null);}
					if (subOrderCount == 2)      { v = inflater.inflate( R.layout.cell_order2, null);}
					if (subOrderCount == 3)      { v = inflater.inflate( R.layout.cell_order3, null);}
		
					setOrder(v, order);				
				}
			break;
			}
			TypefaceManager.typeface(v, TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);
			}catch (Exception e) {
				// Any failure while building a row, such as a missing map entry or an unparsable
				// number, yields an empty View so the rest of the list still draws.
				v = new View(AccountView.this.mcontext);
				TypefaceManager.typeface(v);
			}
			return v;
		}

		@Override
		public int getGroupCount()
		{
			return eSummaryCount;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View v;
			// Group headers are reused: the themed background and typeface are applied only when a
			// new header is inflated, while the title is set on every call.
			if (null == convertView)
			{
				LayoutInflater inflater = LayoutInflater.from( mcontext );
				v = inflater.inflate( R.layout.header_account_group, null );
				View base = v.findViewById(R.id.header_account_layout); 
				base.setBackgroundResource( ApplicationTheme.resThemeFilter(R.drawable.summary_header_back) );
				TypefaceManager.typeface(v);
			}
			else
			{
				v = convertView;
			}

			TextView tv = (TextView)v.findViewById(R.id.summary_group_name);

			switch (groupPosition)
			{
				case eSummaryBalances:
					tv.setText( R.string.summary_balances );	
					break;
				case eSummaryPositions:
					tv.setText( R.string.summary_positions );
					break;
				case eSummaryOrders:
					tv.setText(R.string.summary_orders );
					break;
			}
			

			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}
		
		
		
		
		/**
		 * Rebuilds _cells from the position blotter in order: each product gives one parent row,
		 * followed by one row per open deal when it has several deals, point-and-shoot is on and
		 * its _isOpen entry is true.
		 */
		private void refreshDataSource(){
			if(_isOpen == null)
				_isOpen = new Hashtable<String, Boolean>();
			if(_cells == null)
				_cells = new ArrayList<CellInfo>();
			else
				_cells.clear();
			
			for (Hashtable<String, String> position : MetaData.instance().mdTradingData.mdPositionBlotter) 
			{
				String key = position.get(ClientServerConstants.cstrMdProduct);
				
				ArrayList<Hashtable<String, String>> subPositions = MetaData.instance().mdOpenedDeals.get(key);
				// A product with a single deal, no entry in mdOpenedDeals, or point-and-shoot
				// turned off gets no expand button.
				Boolean hasChild = subPositions != null && subPositions.size() > 1 && MetaData.instance().mdConfigurationData.isPointAndShootEnabled();
				CellInfo cell = new CellInfo();
				cell.data = position;
				cell.isChild = false;
				cell.hasChild = hasChild;
				_cells.add(cell);
				
				if(hasChild)
				{
					for (Hashtable<String,String> subPosition : subPositions) 
					{
						// Each deal table is changed in place: it takes the parent's value fields
						// and uses its own rate as its average rate, so a deal row can go through
						// the same P/L and quantity code in getChildView as a product row.
						subPosition.put(ClientServerConstants.cstrMdBaseCurrencyValue, position.get(ClientServerConstants.cstrMdBaseCurrencyValue));
						subPosition.put(ClientServerConstants.cstrMdUSDValue, position.get(ClientServerConstants.cstrMdUSDValue));
						subPosition.put(ClientServerConstants.cstrMdCurrencyValue, position.get(ClientServerConstants.cstrMdCurrencyValue));
						subPosition.put(ClientServerConstants.cstrMdAverageRate, subPosition.get(ClientServerConstants.cstrMdRate));
						if(_isOpen.containsKey(key) && _isOpen.get(key))
						{
							CellInfo cell1 = new CellInfo();
							cell1.hasChild = false;
							cell1.data = subPosition;
							cell1.isChild = true;
							_cells.add(cell1);
						}
						
					}
					
					// New products start collapsed; an existing entry is kept, so an expanded
					// product stays expanded across refreshes.
					if(!_isOpen.containsKey(key))
						_isOpen.put(key, false);
				}
		     
			}
		}
		
		
		private void setOrder(View convertView, MdOrder order)
		{
			ImageView orderImage  = (ImageView)convertView.findViewById(R.id.order_type);
	        ImageView flag1View = (ImageView)convertView.findViewById(R.id.pos_flag_1);
	        ImageView flag2View = (ImageView)convertView.findViewById(R.id.pos_flag_2);
	        TextView posText  = (TextView)convertView.findViewById(R.id.pos_text);
	        TextView assText  = (TextView)convertView.findViewById(R.id.associated);
	        
	        // The first sub-order supplies the associated flag and the product for the whole row,
	        // so subOrdersParams must not be empty.
	        Boolean isAsspOrder = Boolean.parseBoolean(order.subOrdersParams.get(0).get( ClientServerConstants.cstrMdASSP ));
			assText.setVisibility( isAsspOrder ? View.VISIBLE : View.INVISIBLE );
			
	        String pair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);
	        
	        if(!MetaData.instance().mdCfdMap.get(pair) )
			{
				String [] pairItem = pair.split( "\\/" );
				flag1View.setImageBitmap(ResourceManager.getFlagForCurrency(pairItem[0]));
				flag2View.setImageBitmap(ResourceManager.getFlagForCurrency(pairItem[1]));
			}else{
				Bitmap bMap = ResourceManager.getImageByName("flag_empty");
				flag1View.setImageBitmap(bMap);
				flag2View.setImageBitmap(bMap);
			}
	        posText.setText(MetaData.instance().mdAliasMap.get(pair) );
	        
	        // Any other order type leaves the type icon as the layout defines it.
	        switch (order.orderType) {
			case eSingleLimit:
				orderImage.setImageResource(R.drawable.order_limit);
				break;
            case eSingleStopLoss:
				orderImage.setImageResource(R.drawable.order_stop);
            	break;
            case eTrailingStop:
				orderImage.setImageResource(R.drawable.order_trailing_stop);
            	break;
            case eIfThen:
				orderImage.setImageResource(R.drawable.order_if_then);
            	break;
            case eOCO:
				orderImage.setImageResource(R.drawable.order_oco);
            	break;
            case eIfThenOCO:
				orderImage.setImageResource(R.drawable.order_if_then_oco);
            	break;

			default:
				break;
			}
	        
	        // Sub-order i fills the views tagged order_action<i> and order_quantity<i>, e.g.
	        // order_action0 and order_quantity0 for the first, so the chosen cell_orderN layout
	        // must hold a pair for each index.
	        for(int i = 0; i < order.subOrdersParams.size(); i++){
	        	TextView orderAction  = (TextView)convertView.findViewWithTag(String.format("order_action%d", i));
	        	TextView orderQuantity  = (TextView)convertView.findViewWithTag(String.format("order_quantity%d",i));
	        	
	        	Hashtable<String, String> orderParams = order.subOrdersParams.get(i);
	        	
	        	// A side that is neither buy nor sell leaves the action text as the layout sets
	        	// it.
	        	if(orderParams.get(ClientServerConstants.cstrMdBuySell).equalsIgnoreCase(ClientServerConstants.cstrMdBuy))
	        	{
	             orderAction.setText(ResourceManager.instance().getString(R.string.order_item_buy));	
	        	}
	        	else if(orderParams.get(ClientServerConstants.cstrMdBuySell).equalsIgnoreCase(ClientServerConstants.cstrMdSell))
	        	{
	                orderAction.setText(ResourceManager.instance().getString(R.string.order_item_sell));    		
	        	}
	        	
	        	orderQuantity.setText(Utils.numberToString(Integer.parseInt(orderParams.get(ClientServerConstants.cstrMdContract)) ));
	        }
		}





		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {

			// Opens details for the tapped row and returns false, leaving the tap to the list's
			// default handling.
			switch (groupPosition) {
			
			case eSummaryBalances:
				break;

			case eSummaryPositions:
				// Child 0 is the column header or the no-positions notice, so only later rows open
				// a position.
				if(childPosition>0)
				{
					CellInfo cell = _cells.get(childPosition-1);
					// The context must be an Activity, since the result comes back through
					// startActivityForResult; the request code is the enum's ordinal.
					Intent i = new Intent( mcontext, PositionDetailsActivity.class );
					i.putExtra( Constants.cstrPositionPair, cell.data.get(ClientServerConstants.cstrMdProduct));
					// Deal rows also carry their deal sequence; product rows carry only the pair.
					i.putExtra(Constants.cstrPositionChild, cell.isChild) ;
					if(cell.isChild)
						i.putExtra(Constants.cstrPositionDeal, cell.data.get(ClientServerConstants.cstrMdDealSequence)) ;
					i.setAction(Intent.ACTION_PICK);
					((Activity) mcontext).startActivityForResult( i, RequestCode.eRequestCancelPosition.ordinal() );
				}
				break;
				
			case eSummaryOrders:
				// The bounds check also skips the no-orders notice, which is child 0 of an empty
				// blotter.
				if (childPosition < MetaData.instance().mdTradingData.mdOrderBlotter.size()&& MetaData.instance().mdTradingData.mdOrderBlotter.size() > 0) 
				{
					MdOrder order = MetaData.instance().mdTradingData.mdOrderBlotter.get(childPosition);
					Intent i = new Intent(mcontext,OrderDetailsActivity.class);
					i.putExtra(Constants.cstrOrderRefNumber,order.orderRefNumber);
					((Activity) mcontext).startActivityForResult(i, RequestCode.eRequestCancelOrder.ordinal());
				}
				break;
				
			default:
				break;
			}
			
			return false;
		}
		
		
		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		} 
		
		// Groups are kept expanded at all times
		@Override 
		public void onGroupCollapsed(int groupPosition) {
			elv.expandGroup(groupPosition); 
		} 
		
		
		
		/**
		 * Returns the margin meter fraction 1 - (requiredMargin * blowOutLevel / 100) /
		 * marginBalance, with required margin converted into the account's base currency. It gives
		 * 0 when either margin key is missing or the balance is not positive, and can go below 0
		 * when the scaled margin exceeds the balance.
		 */
		private double CalculateUnrealizedMargin()
		{
			double marginMeterValue = 0.0;
			
			ArrayList<Hashtable<String, String>> positions = MetaData.instance().mdTradingData.mdPositionBlotter;
			Hashtable<String, String> margin = MetaData.instance().mdTradingData.mdMarginBlotter;
			
			String baseProduct = MetaData.instance().mdConfigurationData.mdAccountSettings.get(ClientServerConstants.cstrMdBasePair);
			// The base pair must contain '/'; its two sides decide how USD margin is converted
			// below.
			String[] currencies = baseProduct.split("/");
			String righCurrency = currencies[1];
			String leftCurrency = currencies[0];
			
			double requiredMargin = 0.0;
			double unrealizedPnL = 0.0;
			
			Hashtable<String, String> rateObj = MetaData.instance().mdTradingData.getRateByPair(baseProduct);
			double midRate = 0;
			if(rateObj != null)
			{
				double bid = Double.parseDouble(rateObj.get(ClientServerConstants.cstrMdBID));
				double offer = Double.parseDouble(rateObj.get(ClientServerConstants.cstrMdOFFER));
				// The mid rate is the average of bid and offer, e.g. 1.1000 and 1.1002 give
				// 1.1001; with no rate it stays 0, which makes the USD-base conversion below yield
				// 0.
				midRate = (bid + offer)/2;
			}
					
			for (Hashtable<String, String> pos : positions) 
			{
				
				double marginUSD = 0, posRequiredMargin = 0;
				Hashtable<String, String> tradeSettings = MetaData.instance().mdConfigurationData.tradeSettingsForPair(pos.get(ClientServerConstants.cstrMdProduct));
				double marginFactor = Double.parseDouble(tradeSettings.get(ClientServerConstants.cstrMdMarginFactor));
				double USDValue = Double.parseDouble(pos.get(ClientServerConstants.cstrMdUSDValue));
				// marginFactor acts as a percentage: a USD value of 100000 with factor 2 gives
				// 100000 / 50 = 2000. A factor of 0 leaves this position's margin at 0.
				if(marginFactor != 0)
					marginUSD = Math.abs(USDValue) / (100f / marginFactor);
				// Converts USD margin to the base currency: unchanged for USD/USD, divided by the
				// mid rate when USD is the quote side (e.g. 2000 / 1.25 = 1600), multiplied when
				// USD is the base side. Any other base pair adds nothing to required margin.
				if(baseProduct.equalsIgnoreCase("USD/USD"))
				{
					posRequiredMargin = marginUSD;
				} else if(righCurrency.equalsIgnoreCase("USD") && midRate != 0)
				{
					posRequiredMargin = marginUSD/midRate;
				}
				else if(leftCurrency.equalsIgnoreCase("USD"))
				{
					posRequiredMargin = marginUSD*midRate;
				}
				requiredMargin += 	posRequiredMargin;
				unrealizedPnL += ForexCalculation.unrealizedProfitLossForPosition(pos);
			}
			
			double blowOutLevel = Double.parseDouble(MetaData.instance().mdConfigurationData.mdAccountSettings.get(ClientServerConstants.cstrMdBlowoutLevel));
			// Scales required margin by the blowout percentage: 2000 at level 50 gives 1000, and
			// with a balance of 4000 the meter reads 1 - 1000/4000 = 0.75.
			double x = requiredMargin / (100f/blowOutLevel);
			
			if(margin.containsKey(ClientServerConstants.cstrMdPostedMargin) 
					&&
				margin.containsKey(ClientServerConstants.cstrMdRealizedProfit))
			{
				double marginBalance = 	Double.parseDouble(margin.get(ClientServerConstants.cstrMdPostedMargin)) +
										Double.parseDouble(margin.get(ClientServerConstants.cstrMdRealizedProfit)) +
										unrealizedPnL;
				if(marginBalance > 0)
					marginMeterValue = 1.0 - x/marginBalance;
			}
			
			return marginMeterValue;
		}
		
	}


	/**
	 * Request codes for the details activities; each is sent as its ordinal, so reordering the
	 * constants changes the numbers the calling activity gets back.
	 */
	static public enum RequestCode 
	{
		eRequestCancelPosition,
		eRequestCancelOpenDeal,
		eRequestCancelOrder,
		eRequestAddedOrder,
		eRequestCreatedPosition;
	
	}
}
