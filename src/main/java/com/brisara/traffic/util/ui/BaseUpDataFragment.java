/*
 * Abstract fragment that makes each subclass supply a String-to-String parameter map, a reset
 * step, and a setter taking a CarOfficeUpData record.
 */
package com.brisara.traffic.util.ui;

import com.brisara.basic.ui.BaseFragment;
import com.brisara.traffic.util.bean.CarOfficeUpData;

import java.util.Map;

public abstract class BaseUpDataFragment extends BaseFragment {
    public abstract Map<String, String> getParameter();

    public abstract void reset();

    public abstract void setDetail(CarOfficeUpData mUpderD);
}
