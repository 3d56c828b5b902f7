/*
 * Shows a list of ServiceTipsMenu entries as square grid cells inflated from row_service_tips,
 * each with the entry's name and image resource. The constructor computes the cell side once from
 * the screen width. onBindViewHolder applies that size and a text colour read from Preferences
 * each time a cell is bound. A tap on a cell's parent layout is passed to the
 * OnServiceMenuClickListener with that cell's entry.
 */
package com.nordeto.model;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordeto.R;
import com.nordeto.interfaces.OnServiceMenuClickListener;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public class NineOneDashboardAdapter extends RecyclerView.Adapter<NineOneDashboardAdapter.MyViewHolder> {

    /**
     * The empty initializer is replaced by the constructor argument, which is kept by reference,
     * so the caller owns the list and must notify the adapter after changing it.
     */
    private List<ServiceTipsMenu> serviceTipsMenus = new ArrayList<>();
    private Context context;
    private OnServiceMenuClickListener onServiceMenuClickListener;
    private int heightWidth;

    public NineOneDashboardAdapter(Context context, List<ServiceTipsMenu> serviceTipsMenus, OnServiceMenuClickListener onServiceMenuClickListener) {
        this.context = context;
        this.serviceTipsMenus = serviceTipsMenus;
        this.onServiceMenuClickListener = onServiceMenuClickListener;

        // Cell side is half of the screen width minus 16dp. For example, at 1080 px wide and
        // density 3.0 the margin is 48 px, giving (1080 - 48) / 2 = 516 px. The value is fixed at
        // construction and is not recomputed on rotation.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        heightWidth = (displayMetrics.widthPixels - margin) / 2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_service_tips, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ServiceTipsMenu serviceTipsMenu = serviceTipsMenus.get(position);

        // New LinearLayout params are set on every bind, so each cell is square at the precomputed
        // side whatever the layout file declares.
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(heightWidth, heightWidth));

        // A null or empty name falls back to the literal "Not Available".
        if (!TextUtils.isEmpty(serviceTipsMenu.getMenuName())) {
            holder.serviceText.setText(serviceTipsMenu.getMenuName());
        } else {
            holder.serviceText.setText("Not Available");
        }
        // With application_name equal to "interface5", the colour is parsed from hexa_color_text,
        // and Color.parseColor throws IllegalArgumentException on an unrecognised format. When
        // that preference is empty, no colour is set, so a recycled cell keeps its previous
        // colour. Otherwise the three header components are parsed with Integer.parseInt, which
        // throws NumberFormatException on non-numeric text.
        if (Preferences.getPreference(context, "application_name").compareTo("interface5") == 0) {
            if (!TextUtils.isEmpty(Preferences.getPreference(context, "hexa_color_text")))
                holder.serviceText.setTextColor(Color.parseColor((Preferences.getPreference(context, "hexa_color_text"))));
        } else {
            holder.serviceText.setTextColor(Color.rgb(Integer.parseInt(Preferences.getPreference(context, PrefEntity.COLOR_HEADER_R)), Integer.parseInt(Preferences.getPreference(context, PrefEntity.COLOR_HEADER_G)), Integer.parseInt(Preferences.getPreference(context, PrefEntity.COLOR_HEADER_B))));
        }
        // getImageSRC must return a drawable resource id.
        holder.sericeImage.setImageResource(serviceTipsMenu.getImageSRC());

        // The listener is replaced on each bind and captures the entry bound now, so a recycled
        // cell reports its current item. A null listener makes taps do nothing.
        holder.llServiceTipMenuParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onServiceMenuClickListener != null) {
                    onServiceMenuClickListener.onClickServiceMenu(serviceTipsMenu);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return serviceTipsMenus.size();
    }

    /**
     * Looks up the three child views once per inflated row so binds do not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView sericeImage;
        TextView serviceText;
        LinearLayout llServiceTipMenuParent;

        public MyViewHolder(View view) {
            super(view);
            sericeImage = (ImageView) view.findViewById(R.id.serice_image);
            serviceText = (TextView) view.findViewById(R.id.service_text);
            llServiceTipMenuParent = (LinearLayout) view.findViewById(R.id.ll_service_tip_menu_parent);
        }
    }
}
