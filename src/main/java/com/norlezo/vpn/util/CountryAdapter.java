/*
 * Binds the server list to rows inflated from the country_row layout, one row per entry, in list
 * order. The list and the name map are kept as given, not copied, so rows follow changes to them.
 * Each bind looks up a flag drawable by the lower-cased country code and prefers the locale's
 * display name over the list's own.
 */
package com.norlezo.vpn.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlezo.vpn.R;
import com.norlezo.vpn.model.ServerEntry;

import java.util.List;
import java.util.Map;

/**
 * One row per server of the country picker: its flag and its country's name.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    private final List<ServerEntry> servers;
    private final Map<String, String> countryNames;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;

        ViewHolder(View row) {
            super(row);
            // Views are looked up once per row here, not on every bind.
            flag = (ImageView) row.findViewById(R.id.rowFlag);
            name = (TextView) row.findViewById(R.id.rowCountryName);
        }
    }

    public CountryAdapter(List<ServerEntry> servers, Map<String, String> countryNames) {
        this.servers = servers;
        this.countryNames = countryNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServerEntry server = servers.get(position);
        Context context = holder.itemView.getContext();
        // The flag is found as in HomeActivity: "do" is stored as "dom".
        String ln = server.getCountryCode().toLowerCase();
        if (ln.equals("do")) ln = "dom";
        // getIdentifier returns 0 when no drawable has that name, e.g. for a code with no flag
        // image.
        holder.flag.setImageResource(context.getResources().getIdentifier(ln, "drawable", context.getPackageName()));
        String name = countryNames.get(server.getCountryCode());
        // E.g. code KR shows the locale's name for it; the list's own name, such as "Korea
        // Republic of", is used only when the map has no entry for the code.
        holder.name.setText(name != null ? name : server.getCountryName());
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }
}
