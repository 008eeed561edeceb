/*
 * Builds a dropdown filter popup whose visible sections depend on the type passed in, lets the
 * user pick dates, regions, companies and codes, and hands the result to an OnFilterListener as a
 * PFilter. Most pickers first fetch their options through Requestt and RxObserver, with this view
 * as the BaseView. They then show an OptionPicker or dialog whose callback stores the chosen bean
 * in a field and echoes its text into a TextView. sureFilter reads those fields and text views
 * into a PFilter, and resetFilter clears both. The listener must be set before show() or
 * dismissal, since both call it without a null check.
 */
package com.brisara.traffic.jiepledge.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.network.Requestt;
import com.brisara.basic.network.RxManager;
import com.brisara.basic.network.RxObserver;
import com.brisara.basic.ui.BaseView;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.utils.CommonUtils;
import com.brisara.basic.view.DatePicker;
import com.brisara.basic.view.LoadingView;
import com.brisara.basic.view.OptionPicker;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.jiepledge.bean.CheWu;
import com.brisara.traffic.jiepledge.bean.Company;
import com.brisara.traffic.jiepledge.bean.DealTag;
import com.brisara.traffic.jiepledge.bean.PFilter;
import com.brisara.traffic.jiepledge.bean.SettleType;
import com.brisara.traffic.main.bean.Dictionary;
import com.brisara.traffic.main.bean.PCD;
import com.brisara.traffic.main.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FilterPopView implements View.OnClickListener, BaseView {

    /**
     * Business type sent as filter.mType and used by getStatus: 2 for the pledge layout, 1 or 3
     * once chosen in the business-type picker, and 0 when none is set; only a constructor type of
     * 2 is stored here, so type 1 starts at 0.
     */
    private int mType;

    private PopupWindow popupWindow;

    private Context context;
    private OnFilterListener onFilterListener;

    private LoadingView load_view;

    private LinearLayout ll_pledge, ll_jie, ll_modifyMobile, ll_prov_city, ll_yewu_type;

    private TextView tv_jie_start_time, tv_complete_end_time, tv_complete_start_time,
        tv_pai_end_time, tv_jie_end_time, tv_p, tv_c, tv_yeWuf, tv_diYaq, tv_funder_title,
        tv_funder, tv_affiliatedCompany, tv_reset, tv_sure, tv_settleType,
        tv_depositType, tv_pai_start_time,
        tv_belong, tv_modifyMobile, tv_status, tv_yeWuType;

    public FilterPopView(Context context, int type) {

        // Reused option list for the business-type picker, refilled on each click.
        mYewuTypes = new ArrayList<>();

        this.context = context;
        // Any other type leaves mType at 0; for type 1 the value arrives later from the
        // business-type picker.
        if (type == 2)
            mType = type;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_filter, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The lambda reads load_view only at dismissal, after the constructor has assigned it
        // below. It clears what RxManager holds under this view's tag, hides the loading overlay
        // and notifies the listener, so onFilterListener must already be set by then.
        popupWindow.setOnDismissListener(() -> {
            RxManager.getInstance().clear(getNetTag());
            load_view.setVisibility(View.GONE);
            onFilterListener.onFilterPopDismiss();
        });
        load_view = (LoadingView) view.findViewById(R.id.load_view);
        tv_jie_start_time = (TextView) view.findViewById(R.id.tv_jie_start_time);
        tv_complete_end_time = (TextView) view.findViewById(R.id.tv_complete_end_time);
        tv_complete_start_time = (TextView) view.findViewById(R.id.tv_complete_start_time);
        tv_pai_end_time = (TextView) view.findViewById(R.id.tv_pai_end_time);
        tv_jie_end_time = (TextView) view.findViewById(R.id.tv_jie_end_time);
        tv_p = (TextView) view.findViewById(R.id.tv_p);
        tv_c = (TextView) view.findViewById(R.id.tv_c);
        tv_yeWuf = (TextView) view.findViewById(R.id.tv_yeWuf);
        tv_diYaq = (TextView) view.findViewById(R.id.tv_diYaq);
        tv_funder_title = (TextView) view.findViewById(R.id.tv_funder_title);
        tv_funder = (TextView) view.findViewById(R.id.tv_funder);
        tv_affiliatedCompany = (TextView) view.findViewById(R.id.tv_affiliatedCompany);
        tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_settleType = (TextView) view.findViewById(R.id.tv_settleType);
        tv_depositType = (TextView) view.findViewById(R.id.tv_depositType);
        ll_pledge = (LinearLayout) view.findViewById(R.id.ll_pledge);
        ll_jie = (LinearLayout) view.findViewById(R.id.ll_jie);
        ll_modifyMobile = (LinearLayout) view.findViewById(R.id.ll_modifyMobile);
        tv_pai_start_time = (TextView) view.findViewById(R.id.tv_pai_start_time);
        ll_prov_city = (LinearLayout) view.findViewById(R.id.ll_prov_city);
        tv_belong = (TextView) view.findViewById(R.id.tv_belong);
        tv_modifyMobile = (TextView) view.findViewById(R.id.tv_modifyMobile);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        ll_yewu_type = (LinearLayout) view.findViewById(R.id.ll_yewu_type);
        tv_yeWuType = (TextView) view.findViewById(R.id.tv_yeWuType);

        //check type specificial value
        if (type == 1) {
            ll_yewu_type.setVisibility(View.VISIBLE);
            tv_yeWuType.setOnClickListener(this);
        }

        // Type 2 shows the pledge section; type 1 shows the settle-date section, province/city and
        // the modify-mobile row; any other type hides all four.
        ll_pledge.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        ll_jie.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        ll_prov_city.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        ll_modifyMobile.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Type 1 gets one funder label, every other type gets the other.
        tv_funder_title.setText(type == 1 ? "资方渠道" : "资金渠道");

        tv_jie_start_time.setOnClickListener(this);
        tv_complete_end_time.setOnClickListener(this);
        tv_complete_start_time.setOnClickListener(this);
        tv_pai_end_time.setOnClickListener(this);
        tv_jie_end_time.setOnClickListener(this);
        tv_pai_start_time.setOnClickListener(this);
        tv_p.setOnClickListener(this);
        tv_c.setOnClickListener(this);
        tv_yeWuf.setOnClickListener(this);
        tv_diYaq.setOnClickListener(this);
        tv_funder.setOnClickListener(this);
        tv_affiliatedCompany.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_settleType.setOnClickListener(this);
        tv_depositType.setOnClickListener(this);
        tv_belong.setOnClickListener(this);
        tv_modifyMobile.setOnClickListener(this);
        tv_status.setOnClickListener(this);
    }

    public void show(View view){
        // Drops below the anchor, shifted down by 15 sp converted to pixels, then tells the
        // listener; setonFilterListener must have been called first or this call fails.
        popupWindow.showAsDropDown(view, 0, (int) CommonUtils.sp2px(15));
        onFilterListener.onFilterPopShow();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FilterPopView setonFilterListener(OnFilterListener onFilterListener) {
        this.onFilterListener = onFilterListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jie_start_time:
                // Each date field opens its own DatePicker and writes the pick as year-MM-DD,
                // zero-padding month and day below 10: month 3 and day 7 give text ending in
                // "-03-07". sureFilter later sends this text unchanged.
                new DatePicker(context)
                    .setOnDateSelectListener(
                        (year, month, day) -> tv_jie_start_time.setText(year + "-" + (month < 10 ? ("0" + month) : (month)) + "-" + (day < 10 ? ("0" + day) : (day)))).show();
                break;
            case R.id.tv_complete_end_time:
                new DatePicker(context)
                    .setOnDateSelectListener(
                        (year, month, day) -> tv_complete_end_time.setText(year + "-" + (month < 10 ? ("0" + month) : (month)) + "-" + (day < 10 ? ("0" + day) : (day)))).show();
                break;
            case R.id.tv_complete_start_time:
                new DatePicker(context)
                    .setOnDateSelectListener(
                        (year, month, day) -> tv_complete_start_time.setText(year + "-" + (month < 10 ? ("0" + month) : (month)) + "-" + (day < 10 ? ("0" + day) : (day)))).show();
                break;
            case R.id.tv_pai_end_time:
                new DatePicker(context)
                    .setOnDateSelectListener(
                        (year, month, day) -> tv_pai_end_time.setText(year + "-" + (month < 10 ? ("0" + month) : (month)) + "-" + (day < 10 ? ("0" + day) : (day)))).show();
                break;
            case R.id.tv_jie_end_time:
                new DatePicker(context)
                    .setOnDateSelectListener(
                        (year, month, day) -> tv_jie_end_time.setText(year + "-" + (month < 10 ? ("0" + month) : (month)) + "-" + (day < 10 ? ("0" + day) : (day)))).show();
                break;
            case R.id.tv_pai_start_time:
                new DatePicker(context)
                    .setOnDateSelectListener(
                        (year, month, day) -> tv_pai_start_time.setText(year + "-" + (month < 10 ? ("0" + month) : (month)) + "-" + (day < 10 ? ("0" + day) : (day)))).show();
                break;
            case R.id.tv_p:
                getProvince();
                break;
            case R.id.tv_c:
                // The city list is fetched by province id, so a province must be picked first; the
                // click stops here with a toast otherwise.
                if (province == null) {
                    ToastUtils.show("请选择省份");
                    return;
                }
                getCity();
                break;
            case R.id.tv_yeWuf:
                getYeWuf();
                break;
            case R.id.tv_diYaq:
                getDiYaq();
                break;
            case R.id.tv_funder:
                getFunderList();
                break;
            case R.id.tv_affiliatedCompany:
                getAffiliatedCompanyList();
                break;
            case R.id.tv_reset:
                resetFilter();
                break;
            // Builds and delivers the filter first; the dismiss that follows also fires the
            // dismiss listener and clears pending requests.
            case R.id.tv_sure:
                sureFilter();
                popupWindow.dismiss();
                break;
            case R.id.tv_settleType:
                getSettleType();
                break;
            case R.id.tv_depositType:
                getDepositType();
                break;
            case R.id.tv_belong:
                getCheWu();
                break;
            case R.id.tv_status:
                getStatus();
                break;
            case R.id.tv_modifyMobile:
                // Two fixed options at positions 0 and 1; sureFilter maps whichever text was
                // chosen to "0" or "1".
                List<String> list = new ArrayList<>();
                list.add("否");
                list.add("是");
                new OptionPicker(context).setItems(list).setOnOptionSelectListener((item, position) -> {
                    tv_modifyMobile.setText(item.toString());
                }).show();
                break;
            case R.id.tv_yeWuType:
                // Cleared before refilling so repeated clicks don't append duplicate options.
                mYewuTypes.clear();
                mYewuTypes.add("解押");
                mYewuTypes.add("过户");
                new OptionPicker(context).setItems(mYewuTypes).setOnOptionSelectListener((item, position) -> {
                    // Position 0 maps to business type 1 and position 1 to type 3; mType then
                    // drives both the status codes fetched and filter.mType.
                    if(position == 0)
                        mType = 1;
                    else if (position == 1)
                        mType = 3;

                    tv_yeWuType.setText(item.toString());
                }).show();
                break;
        }
    }

    /**
     * Fetches status tags for the current business type and stores the pick in status, whose code
     * goes into filter.status.
     */
    private void getStatus() {
        String mt;
        // Maps mType 1, 2 and 3 to "01", "02" and "03"; 0, meaning no type chosen yet, falls back
        // to "01".
        if (mType == 1) {
            mt = "01";
        } else if (mType == 2) {
            mt = "02";
        } else if (mType == 3) {
            mt = "03";
        } else {
            mt = "01";
        }

        // Each request hands this view to RxObserver as its BaseView; onSuccess only shows the
        // picker, and the pick itself is stored later in the picker callback.
        Requestt.request(Api.getDefaultService().getStatus(mt))
                .subscribe(new RxObserver<List<DealTag>>(this) {
                    @Override
                    public void onSuccess(List<DealTag> tags) {
                        new OptionPicker(context).setItems(tags).setOnOptionSelectListener((item, position) -> {
                            status = (DealTag) item;
                            tv_status.setText(item.toString());
                        }).show();
                    }
                });
    }

    /**
     * Shows the fetched list in BeLongDialog; the chosen entry is kept in cheWu, whose userCode
     * becomes filter.current.
     */
    private void getCheWu() {
        Requestt.request(Api.getDefaultService().getCheWus()).subscribe(new RxObserver<List<CheWu>>(this) {
            @Override
            public void onSuccess(List<CheWu> chewus) {
                new BeLongDialog(context, chewus)
                        .setOnCheckCWListerner(new BeLongDialog.OnCheckCWListerner() {
                            @Override
                            public void onCheckCW(CheWu chewu) {
                                cheWu = chewu;
                                tv_belong.setText(chewu.toString());
                                // The soft keyboard is hidden only when the popup's context is a
                                // MainActivity.
                                if (context instanceof MainActivity)
                                    CommonUtils.hideSoftInput(((MainActivity) context));
                            }
                        }).show();
            }
        });
    }

    /**
     * The chosen entry's value becomes filter.settleType.
     */
    private void getSettleType() {
        Requestt.request(Api.getDefaultService().getSettleType()).subscribe(new RxObserver<List<SettleType>>(this) {
            @Override
            public void onSuccess(List<SettleType> settleTypes) {
                new OptionPicker(context)
                    .setItems(settleTypes)
                    .setOnOptionSelectListener((item, position) -> {
                        settleType = (SettleType) item;
                        tv_settleType.setText(item.toString());
                    }).show();
            }
        });
    }

    private void getDepositType() {
        // Options come from the dictionary list under this key; the chosen entry's dicValue
        // becomes filter.sendWay.
        Requestt.request(Api.getDefaultService().getDictionaryList("CW-DY_DEAL_WAY")).subscribe(new RxObserver<List<Dictionary>>(this) {
            @Override
            public void onSuccess(List<Dictionary> dictionaries) {
                new OptionPicker(context)
                    .setItems(dictionaries)
                    .setOnOptionSelectListener((item, position) -> {
                        depositType = (Dictionary) item;
                        tv_depositType.setText(item.toString());
                    }).show();
            }
        });
    }

    /**
     * Company chosen in the tv_yeWuf picker; its companyCode is sent as filter.dataFrom and is
     * also required by getDiYaq to query the second company list.
     */
    private Company yeWufCompany;

    /**
     * Company chosen in the tv_diYaq picker; its companyCode becomes filter.mortgageHolder.
     */
    private Company diYaqCompany;

    private SettleType settleType;

    private Dictionary depositType;

    /**
     * province.id keys the city query, and picking a new province sets city back to null.
     */
    private PCD province, city;

    private CheWu cheWu;

    private DealTag status;

    /**
     * Clears every stored pick and every text field, including the date texts; nothing is sent to
     * the listener until tv_sure is pressed.
     */
    private void resetFilter() {
        yeWufCompany = null;
        diYaqCompany = null;
        settleType = null;
        depositType = null;
        province = null;
        city = null;
        cheWu = null;
        status = null;

        tv_yeWuf.setText("");
        tv_yeWuType.setText("");
        // Type 2 keeps its value since that layout has no business-type picker; other modes drop
        // back to 0, which getStatus treats like 1.
        if (mType != 2)
            mType = 0;
        tv_diYaq.setText("");
        tv_p.setText("");
        tv_c.setText("");
        tv_funder.setText("");
        tv_affiliatedCompany.setText("");
        tv_jie_start_time.setText("");
        tv_complete_end_time.setText("");
        tv_complete_start_time.setText("");
        tv_pai_end_time.setText("");
        tv_pai_start_time.setText("");
        tv_jie_end_time.setText("");
        tv_settleType.setText("");
        tv_depositType.setText("");
        tv_belong.setText("");
        tv_status.setText("");
        tv_modifyMobile.setText("");
    }

    private void sureFilter() {
        // Only non-null picks set their codes; the other fields keep whatever PFilter starts with.
        PFilter filter = new PFilter();
        if (yeWufCompany != null)
            filter.dataFrom = yeWufCompany.companyCode;
        if (diYaqCompany != null)
            filter.mortgageHolder = diYaqCompany.companyCode;
        // guessCity prefers the city, then the province, then "": with only a province picked it
        // gets the province name while cardCity stays "".
        if (city != null)
            filter.guessCity = city.name;
        else
            filter.guessCity = province != null ? province.name : "";
        filter.cardProvince = this.province != null ? this.province.name : "";
        filter.cardCity = this.city != null ? this.city.name : "";
        if (settleType != null)
            filter.settleType = settleType.value;
        if (depositType != null)
            filter.sendWay = depositType.dicValue;
        if (cheWu != null)
            filter.current = cheWu.userCode;
        if (status != null)
            filter.status = status.code;
        // Funder, affiliated company and all date fields are read straight from their text, so an
        // unset one is sent as the empty string.
        filter.funder = tv_funder.getText().toString();
        filter.affiliatedCompany = tv_affiliatedCompany.getText().toString();
        filter.startSettleDate = tv_jie_start_time.getText().toString();
        filter.endSettleDate = tv_jie_end_time.getText().toString();
        filter.startDispatchDate = tv_pai_start_time.getText().toString();
        filter.endDispatchDate = tv_pai_end_time.getText().toString();
        filter.startCompleteTime = tv_complete_start_time.getText().toString();
        filter.endCompleteTime = tv_complete_end_time.getText().toString();
        String modify = tv_modifyMobile.getText().toString();
        // Empty text leaves modifyMobile untouched; otherwise the two picker texts map to "1" and
        // "0".
        if (!TextUtils.isEmpty(modify))
            if ("是".equals(modify))
                filter.modifyMobile = "1";
            else if ("否".equals(modify))
                filter.modifyMobile = "0";

        // Carries the current business type, which resetFilter may have set back to 0.
        filter.mType = this.mType;

        onFilterListener.onFilter(filter);
    }

    private List<String> mYewuTypes;

    /**
     * Company names arrive as plain strings and are shown in BeLongDialog2; the pick is kept only
     * as the text of tv_affiliatedCompany, which sureFilter reads back.
     */
    private void getAffiliatedCompanyList() {
        Requestt.request(Api.getDefaultService().getAffiliatedCompanyList()).subscribe(new RxObserver<List<String>>(this) {
            @Override
            public void onSuccess(List<String> companys) {
                new BeLongDialog2(context, companys)
                        .setOnCheckCWListerner(new BeLongDialog2.OnCheckCWListerner() {

                            @Override
                            public void onCheckCW(String companyName) {
                                tv_affiliatedCompany.setText(companyName);
                                if (context instanceof MainActivity)
                                    CommonUtils.hideSoftInput(((MainActivity) context));
                            }
                        }).show();
            }
        });
    }

    /**
     * The chosen funder is kept only as tv_funder's text, which sureFilter reads back.
     */
    private void getFunderList() {
        Requestt.request(Api.getDefaultService().getFunderList()).subscribe(new RxObserver<List<String>>(this) {
            @Override
            public void onSuccess(List<String> companys) {
                new OptionPicker(context)
                    .setItems(companys)
                    .setOnOptionSelectListener((item, position) -> tv_funder.setText(item.toString())).show();
            }
        });
    }

    private void getYeWuf() {
        // Asks for companies with companyOperation "01"; getDiYaq uses "02" plus the chosen
        // company's code.
        Requestt.request(Api.getDefaultService().getYeWuF(BodyCreater.getInstance().put("companyOperation", "01").create()))
            .subscribe(new RxObserver<List<Company>>(this) {
                @Override
                public void onSuccess(List<Company> companys) {
                    new OptionPicker(context)
                        .setItems(companys)
                        .setOnOptionSelectListener((item, position) -> {
                            yeWufCompany = (Company) item;
                            tv_yeWuf.setText(item.toString());
                        }).show();
                }
            });
    }

    private void getDiYaq() {
        // The second company list depends on yeWufCompany.companyCode, so that pick must come
        // first.
        if (yeWufCompany == null) {
            ToastUtils.show("请先选择业务方");
            return;
        }
        Requestt.request(Api.getDefaultService().getCompany(BodyCreater.getInstance().put("companyOperation", "02").put("companyCode", yeWufCompany.companyCode).create()))
            .subscribe(new RxObserver<List<Company>>(this) {
                @Override
                public void onSuccess(List<Company> companys) {
                    new OptionPicker(context)
                        .setItems(companys)
                        .setOnOptionSelectListener((item, position) -> {
                            diYaqCompany = (Company) item;
                            tv_diYaq.setText(item.toString());
                        }).show();
                }
            });
    }

    private void getCity() {
        if (province == null) {
            ToastUtils.show("请先选择省份");
            return;
        }
        // Cities are requested by the chosen province's id.
        Requestt.request(Api.getDefaultService().getC(province.id)).subscribe(new RxObserver<List<PCD>>(this) {
            @Override
            public void onSuccess(List<PCD> pcds) {
                new OptionPicker(context)
                    .setItems(pcds)
                    .setOnOptionSelectListener((item, position) -> {
                        city = (PCD) item;
                        tv_c.setText(item.toString());
                    }).show();
            }
        });
    }

    private void getProvince() {
        Requestt.request(Api.getDefaultService().getP()).subscribe(new RxObserver<List<PCD>>(this) {
            @Override
            public void onSuccess(List<PCD> pcds) {
                new OptionPicker(context)
                    .setItems(pcds)
                    .setOnOptionSelectListener((item, position) -> {
                        province = (PCD) item;
                        tv_p.setText(item.toString());
                        // A new province invalidates the old city, so both the field and its text
                        // are cleared.
                        city = null;
                        tv_c.setText("");
                    }).show();
            }
        });
    }

    @Override
    public void onStartLoading(int url) {
        // Shows the loading overlay; onEndLoading and the dismiss listener both hide it again.
        load_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEndLoading(int url, String apiUrl) {
        load_view.setVisibility(View.GONE);
    }

    @Override
    public String getNetTag() {
        // Object.toString yields a per-instance tag; the dismiss listener clears requests held
        // under it.
        return this.toString();
    }

    /**
     * Callbacks to the host: onFilter receives the PFilter built on tv_sure, and onFilterPopShow
     * and onFilterPopDismiss bracket the popup's visibility.
     */
    public interface OnFilterListener {

        void onFilter(PFilter filter);

        void onFilterPopDismiss();

        void onFilterPopShow();
    }
}
