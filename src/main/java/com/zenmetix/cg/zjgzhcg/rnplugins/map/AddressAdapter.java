/*
 * Binds AddressModel items to adapter_address rows, showing name, description and a check mark for
 * checked items. Row taps are forwarded to the interface given to setAddressClickInterface.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.map;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.cg.zjgzhcg.R;

import java.util.List;

public class AddressAdapter extends BaseQuickAdapter<AddressModel, BaseViewHolder> {
  AddressClickInterface addressClickInterface;

  public void setAddressClickInterface(AddressClickInterface addressClickInterface) {
    this.addressClickInterface = addressClickInterface;
  }

  public AddressAdapter(List<AddressModel> data) {
    super(R.layout.adapter_address, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, AddressModel item) {
    helper.setText(R.id.tv_name, item.getAddressName());
    helper.setText(R.id.tv_desc, item.getAddressDesc());
    if (item.isChecked()) {
      helper.getView(R.id.iv_sure).setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the mark's space, so row text does not shift.
      helper.getView(R.id.iv_sure).setVisibility(View.INVISIBLE);
    }

    helper.getView(R.id.linView).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read at tap time, so it stays current after items move.
        addressClickInterface.onClickItem(helper.getAdapterPosition());
      }
    });
  }
}
