/*
 * Binds a list of Message objects to RecyclerView rows showing hour, date, title, text, attachment
 * and flag icons, an unread marker and an edit-mode checkbox. onCreateViewHolder inflates a row,
 * and MessageViewHolder looks up its views once. onBindViewHolder hands each position to
 * bindMessage, which refills every view so a recycled row carries nothing over. Row clicks go to
 * onItemClicked: in edit mode they flip the message's checked state, otherwise they report the
 * position to the PositionListener. Checked and edit-mode state live on the Message objects, so
 * they survive view recycling.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.List;

import lannero.mscp4e.models.Message;

import app.util.AppHelper;

/**
 * Message list adapter
 *
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * Set in the constructor only when the context implements PositionListener; row clicks outside
     * edit mode are sent to it.
     */
    PositionListener listener;

    /**
     * Stores the checkbox's new state on the message; a null message is ignored.
     */
    private static void applyChecked(Message item, CompoundButton target, boolean isChecked){
        if(item != null)
            item.setChecked(isChecked);
    }

    private void onItemClicked(Message item, MessageViewHolder holder, int position, View view){

        // In edit mode a tap on the row flips the checkbox and the message together. Setting the
        // box also fires its listener, which stores the same value.
        if(item != null && item.isEditMode()) {
            boolean status = !item.isChecked();
            holder.checkBox.setChecked(status);
            item.setChecked(status);

        } else  {
            this.listener.onPositionClicked(position);
        }
    }

    public interface PositionListener {
        void onPositionClicked(int position);
    }

    final Context context;
    final List messages;
    final Typeface typeface;

    public MessageAdapter(Context context, List messages){
        this.context = context;
        this.messages = messages;

        if (context instanceof PositionListener) {
            this.listener = ((PositionListener) context);
        }

        // The font is loaded from assets once per adapter and reused by every bind.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    public void bindMessage(MessageViewHolder holder, int position){

        if (messages != null && !messages.isEmpty()) {
            Message message = (Message)messages.get(position);

            if (message != null) {

                // Text fields show non-null, non-empty values; otherwise they are cleared, so a
                // recycled row keeps no text of the message it showed before.
                if (message.getHour() != null && !message.getHour().isEmpty()) {
                    holder.hourView.setText(message.getHour());
                } else holder.hourView.setText("");

                if (message.getDate() != null && !message.getDate().isEmpty()) {
                    holder.dateView.setText(message.getDate());
                } else holder.dateView.setText("");

                if (message.getTitle() != null && !message.getTitle().isEmpty()) {
                    holder.titleView.setText(message.getTitle());
                } else holder.titleView.setText("");

                if (message.getLongText() != null && !message.getLongText().isEmpty()) {
                    holder.longTextView.setText(message.getLongText());
                } else holder.longTextView.setText("");

                // Only an attach value of 1 shows the icon. INVISIBLE keeps the icon's space, so
                // rows line up either way.
                if (message.getAttach() == 1){
                    holder.attachIconRef.get().setVisibility(View.VISIBLE);
                } else holder.attachIconRef.get().setVisibility(View.INVISIBLE);

                // The color string goes through Color.parseColor, which throws
                // IllegalArgumentException for text it can't read.
                if (message.getColor() != null && !message.getColor().isEmpty()) {
                    holder.flagIconRef.get().setColorFilter(Color.parseColor(message.getColor()));
                } else holder.flagIconRef.get().clearColorFilter();

                // A read value of "0" marks the message unread, which shows the marker and makes
                // the title bold. Any other value hides the marker and uses the normal style.
                if (message.getRead().equals("0")){
                    holder.unreadMarker.setVisibility(View.VISIBLE);
                    holder.titleView.setTypeface(this.typeface, Typeface.BOLD);
                } else  {
                    holder.unreadMarker.setVisibility(View.GONE);
                    holder.titleView.setTypeface(this.typeface, Typeface.NORMAL);
                }

                if (message.isEditMode()){
                    holder.editModeBox.setVisibility(View.VISIBLE);
                } else {
                    holder.editModeBox.setVisibility(View.GONE);
                }

                // Even positions get the tinted background and odd ones white; for example, rows 0
                // and 2 are tinted and row 1 is white.
                if (position % 2 == 0)
                    holder.itemRow.setBackgroundColor(Color.parseColor("#e4edf3"));
                else
                    holder.itemRow.setBackgroundColor(Color.WHITE);

                // The old listener is removed before setChecked. Otherwise, restoring this
                // message's state would fire the listener of the message the recycled row showed
                // before and overwrite that message's checked flag.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(message.isChecked());
            }

            // Both listeners capture this bind's message and position, so a click reports the
            // position the row had when it was bound.
            holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> applyChecked(message, compoundButton, isChecked));
            holder.itemRow.setOnClickListener((v) -> onItemClicked(message, holder, position, v));

            // Applies the font to every other TextView in the row. The title is skipped because
            // its typeface and its bold or normal style were already set from the read state.
            for (View view : AppHelper.flattenViews(holder.itemRow)) {
                if (view instanceof TextView && view != holder.titleView) {
                    ((TextView) view).setTypeface(typeface);
                }
            }
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(LayoutIds.messageRow, parent, false);
        return new MessageViewHolder(row);
    }

    /**
     * Holds a row's views, looked up once when the row is created so that each bind skips
     * findViewById.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        private final TextView hourView;
        private final TextView dateView;
        private final TextView titleView;
        private final TextView longTextView;
        private final CheckBox checkBox;
        private final RelativeLayout editModeBox;
        private final RelativeLayout itemRow;
        private final View unreadMarker;

        private final WeakReference<ImageView> attachIconRef;
        private final WeakReference<ImageView> flagIconRef;

        public MessageViewHolder(View view){
            super(view);

            this.hourView = view.findViewById(ViewIds.messageHour);
            this.dateView = view.findViewById(ViewIds.messageDate);
            this.titleView = view.findViewById(ViewIds.messageTitle);
            this.longTextView = view.findViewById(ViewIds.messageLongText);
            this.checkBox = view.findViewById(ViewIds.messageCheckBox);
            this.editModeBox = view.findViewById(ViewIds.messageEditModeBox);
            this.itemRow = view.findViewById(ViewIds.messageRow);
            this.unreadMarker = view.findViewById(ViewIds.messageUnreadMarker);

            this.attachIconRef = new WeakReference<>(view.findViewById(ViewIds.messageAttachIcon));
            this.flagIconRef = new WeakReference<>(view.findViewById(ViewIds.messageFlagIcon));

        }
    }
}
