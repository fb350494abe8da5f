/*
 * Holds one NewVerInfo payload in data, on top of whatever the BaseBean parent class supplies.
 */
package com.dalritro.ierp.bean.version;

import com.dalritro.ierp.bean.BaseBean;

public class NetNewVerInfo extends BaseBean {
    private NewVerInfo data;

    public NewVerInfo getData() {
        return data;
    }

    public void setData(NewVerInfo data) {
        this.data = data;
    }

}
