/*
 * Callback the service-menu grid adapters invoke with the tapped menu entry.
 */
package com.nordeto.interfaces;

import com.nordeto.model.ServiceTipsMenu;

public interface OnServiceMenuClickListener {
    void onClickServiceMenu(ServiceTipsMenu serviceTipsMenu);

}
