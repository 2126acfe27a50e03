/*
 * Scan screen view: it inflates the scanner layout, wires the close button to dismiss with cancel,
 * and backs its list with an adapter over its own reader list. The presenter drives it through the
 * contract methods: spinner visibility, the refresh button, and one call per discovered reader
 * that adds a row and updates the count in the title. Tapping a row disables further taps, puts
 * that row into its connecting state and asks the presenter to connect.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;

import java.util.ArrayList;
import java.util.List;

public class ScanReadersView extends FrameLayout implements ScanReadersContract.View {
    /**
     * The view's own list of readers, separate from the presenter's static list; the adapter reads
     * this one.
     */
    private ArrayList<DiscoveredCardReader> mCardReaders;
    private CardReaderListAdapter mCardReaderListAdapter;
    private FrameLayout mContainerFrameLayout;
    private ProgressBar mProgressBar;
    private ListView mCardReaderListView;
    private Context mContext;
    private ScanReadersContract.Presenter mPresenter;
    private ImageView mRefreshImage;
    private TextView mTitleView;
    private ImageView mCancelDialogImage;
    private ArrayList<String> mStaticList;

    public ScanReadersView(Context context, ScanReadersPresenter scanReadersPresenter) {
        super(context);
        mContext = context;
        setPresenter(scanReadersPresenter);
        initLayout();
    }

    @Override
    public void setPresenter(ScanReadersContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        mContainerFrameLayout = (FrameLayout) layoutInflater.inflate(R.layout.dialog_card_reader_scanner, null);
        mCancelDialogImage = mContainerFrameLayout.findViewById(R.id.image_x);
        mTitleView = mContainerFrameLayout.findViewById(R.id.dialog_title);
        mProgressBar = mContainerFrameLayout.findViewById(R.id.progress_spinner);
        mCardReaderListView = mContainerFrameLayout.findViewById(R.id.listview_card_readers);
        mRefreshImage = mContainerFrameLayout.findViewById(R.id.scan_again);

        mCancelDialogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_CLOSED),null);
                mPresenter.dismissActivity(ScanReadersContract.Presenter.ScanMode.cancel);
            }
        });

        addView(mContainerFrameLayout);
        initCardReaderList();
    }

    private void initCardReaderList() {
        mCardReaders = new ArrayList<>();
        mCardReaderListAdapter = new CardReaderListAdapter(mContext, mCardReaders);
        mCardReaderListView.setAdapter(mCardReaderListAdapter);
        mCardReaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener removes itself before doing any work, so only the first tap starts
                // a connection; nothing in this view registers it again.
                mCardReaderListView.setOnItemClickListener(null);
                cardReaderListItemSelected(mCardReaderListAdapter.getItem(position), view);
            }
        });

        // The title starts with no count until a reader is found.
        updateTitleForCardReadersFound(0);
    }

    @Override
    public void showScanInProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showScanComplete() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showScanFailed() {
    }

    @Override
    public void activateRefresh() {
        mRefreshImage.setVisibility(View.VISIBLE);
        // Each activation sets a new listener, which replaces any earlier one.
        mRefreshImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order on tap: the spinner is shown, refresh is hidden, then redoScan finishes
                // the activity and reports "scan" to the callback.
                mPresenter.scanForDevices();
                mRefreshImage.setVisibility(View.GONE);
                mPresenter.redoScan();
            }
        });
    }

    @Override
    public void deactiveRefresh() {
        mRefreshImage.setVisibility(View.GONE);
    }

    @Override
    public void onPaymentDeviceFound(DiscoveredCardReader pd) {
        mCardReaders.add(pd);

        // Needed because the reader was added to the backing list directly rather than through the
        // adapter.
        mCardReaderListAdapter.notifyDataSetChanged();
        updateTitleForCardReadersFound(mCardReaders.size());
    }

    /**
     * The casts rely on every row being a CardReaderListViewItem, which holds because getView
     * creates only that type.
     */
    private void cardReaderListItemSelected(final DiscoveredCardReader pd, final View cardReaderListItemView) {
        deactiveRefresh();
        ((CardReaderListViewItem)cardReaderListItemView).switchConnectionProgressBar(true);
        ((CardReaderListViewItem)cardReaderListItemView).showConnectingStatusText();
                mPresenter.connectToReader(pd);
    }

    private void updateTitleForCardReadersFound(int numberOfFoundCardReaders) {
        // A count of 0 fills the placeholder with a single space, and a count of 3 fills it with "
        // 3".
        mTitleView.setText(String.format(mContext.getString(R.string.sdk_dialog_title_card_reader_found), numberOfFoundCardReaders != 0 ? " " + numberOfFoundCardReaders : " "));
    }

    public class CardReaderListAdapter extends ArrayAdapter<DiscoveredCardReader> {

        private List<DiscoveredCardReader> mDiscoveredCardReaderList;
        private Context mContext;

        public CardReaderListAdapter(Context context, ArrayList<DiscoveredCardReader> paymentDevices) {
            // Resource id 0 is passed because getView is overridden and never uses the view
            // inflation of ArrayAdapter.
            super(context, 0, paymentDevices);
            this.mContext = context;
            this.mDiscoveredCardReaderList = paymentDevices;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscoveredCardReader pd = getItem(position);
            // A null item is treated as not connected.
            boolean deviceConnected = pd != null && pd.getIsConnected();
            // Rows are recycled. For a non-null item the id, name, image, background and in-use
            // label are all set below, so a reused row shows this reader's values for those.
            if (convertView == null) {
                convertView = new CardReaderListViewItem(mContext);
            }

            if (pd != null) {
                ((CardReaderListViewItem) convertView).setCardReaderID(pd.getReaderId());
                ((CardReaderListViewItem) convertView).setCardReaderName(pd.getReaderDescription());
                ((CardReaderListViewItem) convertView).setCardReaderImage(mPresenter.getDrawableForImage(pd.getReaderImgId()));

                // A connected reader gets the blue background and the in-use label, and any other
                // reader gets white with the label hidden.
                if(deviceConnected){
                    convertView.setBackgroundColor(getResources().getColor(R.color.sdk_blue_connected_reader));
                    ((CardReaderListViewItem) convertView).showReaderInUseText();
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.sdk_white));
                    ((CardReaderListViewItem) convertView).hideReaderInUseText();
                }
            }

            return convertView;
        }
    }
}
