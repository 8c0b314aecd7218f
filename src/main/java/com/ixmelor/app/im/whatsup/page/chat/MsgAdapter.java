/*
 * Adapts the message list owned by ChatScene to a RecyclerView and picks one of two bubble layouts
 * for each row, depending on whether the message is the user's own. getItemViewType maps IS_MINE
 * to a view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the
 * text and time through the shared abstract ViewHolder. The row count always equals the list size.
 */
package com.ixmelor.app.im.whatsup.page.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelor.app.im.whatsup.R;

import java.util.ArrayList;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder>
{
    private final int MINE = 0;
    private final int CHATEE = 1;
    /**
     * Kept by reference rather than copied, so changes ChatScene makes show up after it calls
     * notifyDataSetChanged.
     */
    private ArrayList<Message> alMessages;

    public MsgAdapter(ArrayList<Message> list)
    {
        alMessages = list;
    }

    public class VHFrom extends ViewHolder
    {
        private TextView text;
        private TextView time;

        public VHFrom(View v)
        {
            super(v);
            text = (TextView) v.findViewById(R.id.text);
            time = (TextView) v.findViewById(R.id.time);
        }

        void setText(String s)
        {
            text.setText(s);
        }

        @Override
        void setTime(String s)
        {
            time.setText(s);
        }
    }

    public class VHTo extends ViewHolder
    {
        private TextView text;
        private TextView time;

        public VHTo(View v)
        {
            super(v);
            text = (TextView) v.findViewById(R.id.text);
            time = (TextView) v.findViewById(R.id.time);
        }

        void setText(String s)
        {
            text.setText(s);
        }

        @Override
        void setTime(String s)
        {
            time.setText(s);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Rows of type MINE use the mine layout in VHFrom; every other type gets the chatee layout
        // in VHTo.
        ViewHolder vh = viewType == MINE
                ? new VHFrom(LayoutInflater.from(parent.getContext()).inflate(R.layout.mine, parent, false))
                : new VHTo(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatee, parent, false));

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Message msg = alMessages.get(position);

        holder.setText(msg.MSG);
        holder.setTime(msg.getTimeString());
    }

    @Override
    public int getItemViewType(int position)
    {
        Message msg = alMessages.get(position);
        return msg.IS_MINE ? MINE : CHATEE;
    }

    @Override
    public int getItemCount()
    {
        return alMessages.size();
    }

    /**
     * Lets onBindViewHolder fill either kind of row without checking which subclass it holds.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View v)
        {
            super(v);
        }

        abstract void setText(String s);

        abstract void setTime(String s);
    }
}
