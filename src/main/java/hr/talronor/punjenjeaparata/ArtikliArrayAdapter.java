/*
 * Feeds article rows to a ListView and narrows them by a case-insensitive match on the name. Two
 * list references are kept: the full list given to the constructor and the list currently shown,
 * which getCount, getItem and getView read instead of the base adapter's storage. The filter
 * builds a new list in the background, then publishResults swaps it in as the shown list and
 * notifies the view; an empty query swaps the full list back.
 */
package hr.talronor.punjenjeaparata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArtikliArrayAdapter extends ArrayAdapter<ArtiklRow> implements Filterable {

    /**
     * The shown list starts as the same object as origArtiklList and is replaced, not edited, by
     * each filter result.
     */
    private List<ArtiklRow> artiklList;
    private List<ArtiklRow> origArtiklList; //saves the complete list in while adapter is being filtered
    private Filter artiklFilter;
    Context context;

    public ArtikliArrayAdapter(Context context, int resourceId, List<ArtiklRow> items) {
        super(context, resourceId, items);
        this.context = context;
        this.artiklList = items;
        this.origArtiklList = items;
    }

    @Override
    public int getCount() {
        return artiklList.size();
    }

    @Override
    public ArtiklRow getItem(int position) {
        return artiklList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row object's hash code, so it follows the object rather than its position
        // in a filtered list.
        return artiklList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        ArtiklRow p = artiklList.get(position);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row already carries its ViewHolder in the tag, so the child lookups run only
        // when a new row is inflated.
        if (view == null) {
            view = mInflater.inflate(R.layout.artikli_red, null);

            holder = new ViewHolder();
            holder.txtArtikl = (TextView) view.findViewById(R.id.colArtiklArt);
            holder.txtNaziv = (TextView) view.findViewById(R.id.colNazivArt);
            holder.txtCijena = (TextView) view.findViewById(R.id.colCijenaArt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.txtArtikl.setText(String.valueOf(p.getArtikl()));
        holder.txtNaziv.setText(p.getNaziv());
        // cijena may be null and is passed to the formatting helper unchanged.
        holder.txtCijena.setText(funkcije.formatHRiznos(p.getCijena(), true, 2 ) );

        return view;
    }

    public void resetData() {
        // Restores the full list without calling notifyDataSetChanged.
        artiklList = origArtiklList;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and reused for every query.
        if (artiklFilter == null)
            artiklFilter = new ArtiklFilter();

        return artiklFilter;
    }

    private class ViewHolder {
        TextView txtArtikl;
        TextView txtNaziv;
        TextView txtCijena;
    }

    private class ArtiklFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            //If constraint (CharSequence that is received) is null or empty returns the full original list
            if (constraint == null || constraint.length() == 0) {
                results.values = origArtiklList;
                results.count = origArtiklList.size();
            }
            else {
                //perform the logic for filtering the list you have (origArtiklList) into a temp list (nArtiklList)
                List<ArtiklRow> nArtiklList = new ArrayList<ArtiklRow>();
                for (ArtiklRow p : origArtiklList) {
                    // Both sides are upper-cased, so the query kav matches a row named Kava,
                    // because KAVA contains KAV.
                    if (p.getNaziv().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        nArtiklList.add(p);
                    }
                }

                //Apply the filtered values to FilterResults object
                results.values = nArtiklList;
                results.count = nArtiklList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //Apply filtered values to the displayed list, an empty result too
            artiklList = (List<ArtiklRow>) results.values;
            // performFiltering runs on a worker thread, while this method runs back on the UI
            // thread, so the shown list is replaced only here.
            if (results.count == 0) {
                //Invalidate the list i.e. refresh it.
                notifyDataSetInvalidated();
            } else {
                // Redraws with the filtered copy.
                notifyDataSetChanged();
            }
        }
    }
}
