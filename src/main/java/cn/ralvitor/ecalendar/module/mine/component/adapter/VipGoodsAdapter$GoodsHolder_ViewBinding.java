/*
 * Butter Knife view binding for VipGoodsAdapter's GoodsHolder. The constructor stores the row's
 * parent layout and its five text views in the holder, and unbind clears them.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class VipGoodsAdapter$GoodsHolder_ViewBinding implements Unbinder {
    private VipGoodsAdapter.GoodsHolder target;


    public VipGoodsAdapter$GoodsHolder_ViewBinding(VipGoodsAdapter.GoodsHolder target, View source) {
        this.target = target;

        // Every lookup is required. A row layout that lacks one of these ids, or uses a different
        // view class for one, fails at bind time with an exception naming the field.
        target.mGoodsParentLayout = Utils.findRequiredViewAsType(source, R.id.goods_parent_layout, "field 'mGoodsParentLayout'", LinearLayout.class);
        target.mGoodsTitleTxt = Utils.findRequiredViewAsType(source, R.id.goods_title_txt, "field 'mGoodsTitleTxt'", TextView.class);
        target.mGoodsOriginalPriceTxt = Utils.findRequiredViewAsType(source, R.id.goods_original_price_txt, "field 'mGoodsOriginalPriceTxt'", TextView.class);
        target.mGoodsUnitTxt = Utils.findRequiredViewAsType(source, R.id.goods_unit_txt, "field 'mGoodsUnitTxt'", TextView.class);
        target.mGoodsPriceTxt = Utils.findRequiredViewAsType(source, R.id.goods_price_txt, "field 'mGoodsPriceTxt'", TextView.class);
        target.mGoodsPriceDescTxt = Utils.findRequiredViewAsType(source, R.id.goods_price_desc_txt, "field 'mGoodsPriceDescTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        VipGoodsAdapter.GoodsHolder target = this.target;
        // Clearing target first makes a second unbind throw. The holder's six view fields are then
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mGoodsParentLayout = null;
        target.mGoodsTitleTxt = null;
        target.mGoodsOriginalPriceTxt = null;
        target.mGoodsUnitTxt = null;
        target.mGoodsPriceTxt = null;
        target.mGoodsPriceDescTxt = null;
    }
}
