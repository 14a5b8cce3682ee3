/*
 * Binds a list of ContactInfo items to simple cards from card_layout_frag_convo, showing only each
 * item's name field in the tvTitle view. The caller owns the list; getItemCount reads its size on
 * every call, so the list must be set and not null.
 */
package com.galbevia.tiktalk.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.cards.ContactInfo;
import com.galbevia.tiktalk.utils.FontHelper;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConvVHolder>  {
    private List<ContactInfo> contactList;
    Context context;

    public ConversationAdapter(Context ctx,List<ContactInfo> contactList) {
        this.contactList = contactList;
        this.context=ctx;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public void onBindViewHolder(final ConvVHolder convVHolder, int i) {

        final ContactInfo ci = contactList.get(i);
        // The other ContactInfo fields are ignored here, and no listeners are attached, so these
        // cards are display-only.
        convVHolder.vName.setText(ci.name);



    }




    @Override
    public ConvVHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_layout_frag_convo, viewGroup, false);
        // Font.ttf is passed to FontHelper once per inflated card rather than on every bind.
        FontHelper.applyFont(context, itemView, "Font.ttf");
        return new ConvVHolder(itemView);
    }

    public static class ConvVHolder extends RecyclerView.ViewHolder {
        protected TextView vName;

        public ConvVHolder(View v) {
            super(v);
            vName = (TextView) v.findViewById(R.id.tvTitle);
        }
    }
}
