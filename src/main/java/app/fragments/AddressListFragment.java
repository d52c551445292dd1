/*
 * Shows the delivery route of an order being created as a reorderable list, backed by the address
 * vector of the CreateOrderFlow screen that ScreenManager finds. Deleting a row or dropping a
 * dragged row at a new position changes that shared vector in place. Both actions then reset the
 * flow's pricing and tell the adapter to redraw. A long press turns on drag mode and shows the
 * ready button, which turns drag mode off and hides itself. Tapping the add-address row asks the
 * flow for a new address, and the next button redraws the current screen.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Vector;

import app.logging.Logger;
import app.order.CreateOrderFlow;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.Place;
import app.ui.list.AddressListAdapter;

public class AddressListFragment extends BaseFragment{

  /**
   * Drag sorting takes effect only while the adapter is in drag mode, which the long-press and
   * ready handlers switch.
   */
  DragSortListView addressList;
  View readyButton;
  /**
   * Filled lazily by getAddressService; stays null until the first lookup succeeds.
   */
  CreateOrderFlow addressService;

  public static AddressListFragment newInstance() {
    return new AddressListFragment();
  }

  /**
   * The addresses already live in the shared flow vector, so submitting only asks ScreenManager to
   * redraw; a failure is shown to the user, not just logged.
   */
  private void submitAddresses() {
    try {
      ScreenManager.getInstance().redrawCurrent();
    } catch (Exception e) {
      Logger.showError(getActivity(), e);
    }
  }

  @Override
  protected void onNavigationClick() {
    try {
      ScreenManager.getInstance().goBack();
    } catch (Exception e) {
      Logger.showError(getActivity(), e);
    }
  }

  /**
   * Looks up the CreateOrderFlow screen once and caches it; if findScreen returns null, the lookup
   * is simply repeated on the next call.
   */
  CreateOrderFlow getAddressService() {
    if (addressService == null) {
      addressService = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
    }
    return addressService;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(Layout.fragment__create_order__address_to_new, container, false);
    bindNavigation(view);
    addressList = view.findViewById(ViewIds.items);

    // The adapter gets the same vector the flow owns, so the changes made below to
    // getAddressList() are what the list shows after notifyDataSetChanged.
    AddressListAdapter finalAdapter = new AddressListAdapter(getActivity(), inflater, getAddressService().getAddressList()){
      @Override
      protected void onDeleteItem(int index, Place address){
        try{
          // Removes by the index the adapter reports, resets pricing because the route changed,
          // and only then redraws.
          getAddressService().getAddressList().remove(index);
          getAddressService().resetPricing();
          notifyDataSetChanged();
        }catch (Exception e){
          Logger.logException(e);
        }
      }

      @Override
      protected void onEditItem(int index, Place address){
        try{
          // The flow handles the edit itself; failures here are only logged.
          getAddressService().editAddressAt(index);
        }catch (Exception e){
          Logger.logException(e);
        }
      }
    };

    readyButton = view.findViewById(ViewIds.ready);
    readyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try{
          // Leaving drag mode and hiding the button mirrors what the long-press handler turns on.
          finalAdapter.setDragMode(false);
          v.setVisibility(View.GONE);
        }catch (Exception e){
          Logger.logException(e);
        }
      }
    });

    addressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        try{
          finalAdapter.setDragMode(true);
          readyButton.setVisibility(View.VISIBLE);
        }catch (Exception e){
          Logger.logException(e);
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
      }
    });

    addressList.setDropListener(new DragSortListView.DragSortListener() {
      @Override
      public void drop(int i, int i1) {
        // view type 3 is the "add address" row, which cannot be moved
        if(finalAdapter.getItemViewType(i) != 3
          && finalAdapter.getItemViewType(i1) != 3
        ){
          Vector<Place> addrs = getAddressService().getAddressList();
          // A move is remove-then-insert: with A, B, C and drop(0, 2), removing A leaves B, C and
          // inserting at 2 gives B, C, A.
          Place addr = addrs.elementAt(i);

          addrs.removeElementAt(i);
          addrs.insertElementAt(addr, i1);
          try{
            // The route order changed, so any price computed for it is reset.
            getAddressService().resetPricing();
          }catch (Exception e){
            Logger.logException(e);
          }

          // Redraw comes last so the list reflects both the new order and the reset pricing.
          finalAdapter.notifyDataSetChanged();
        }
      }

      // Only the final drop changes data; intermediate drag and remove callbacks do nothing.
      @Override
      public void drag(int i, int i1) {

      }

      @Override
      public void remove(int i) {

      }
    });

    addressList.setAdapter(finalAdapter);

    addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          // Only the add-address row reacts to a plain tap; other rows do nothing here.
          if (finalAdapter.getItemViewType(position) == 3) {
            getAddressService().addNewAddress();
          }
        } catch (Exception e) {
          Logger.showError(getActivity(), e);
        }
      }
    });
    View nextButton = view.findViewById(ViewIds.btnNext);
    // The next button is optional in the layout, hence the null check.
    if (nextButton != null) nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitAddresses();
      }
    });


    return view;
  }

  @Override
  public String getTitle() {
    return "Новый заказ: Список адресов доставки";
  }

}
