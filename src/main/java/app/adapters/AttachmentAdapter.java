/*
 * Shows a list of attachment entries in a RecyclerView, one row per AttachFile, with the file name
 * in a fixed typeface and an icon chosen from the file type. The adapter reads straight from the
 * list passed in, so item count and binding follow that list as it stands. Clicks on a name go to
 * the constructing Context, which is used as the click listener only when it implements
 * OnAttachmentClickListener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import java.util.List;

import lannero.mscp4e.models.AttachFile;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    public interface OnAttachmentClickListener {
        void onAttachmentSelected(AttachFile attachFile);
    }

    final Context context;
    final List attachments;
    final Typeface typeface;
    OnAttachmentClickListener listener;
    boolean enabled = false;

    public AttachmentAdapter(Context context, List attachments) {
        this.context = context;
        this.attachments = attachments;

        // The listener comes from the Context itself; when the Context does not implement the
        // interface, listener stays null, and nothing else in this class sets it.
        if (context instanceof OnAttachmentClickListener) {
            this.listener = (OnAttachmentClickListener)context;
        }

        // The font is loaded once per adapter and reused by every bind, rather than read from
        // assets for each row.
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final ImageView iconView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(ViewIds.attach_file_name);
            iconView = itemView.findViewById(ViewIds.attach_file_icon);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {
        this.bindAttachment(holder, position);
    }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.attach_file_item,
                        parent, false);

        return new AttachmentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    public void bindAttachment(AttachmentViewHolder holder, int position) {

        // Guards binding against a null or empty list; a null entry, or one with no file name,
        // leaves the holder's views as they were.
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        AttachFile attachFile = (AttachFile) attachments.get(position);

        if (attachFile != null && attachFile.getFileName() != null) {
            String fileName = attachFile.getFileName();

            holder.nameView.setText(fileName);
            holder.nameView.setTypeface(typeface);

            // The lambda captures this row's AttachFile, so a recycled holder gets a fresh
            // listener bound to the item it now shows.
            holder.nameView.setOnClickListener(v -> onAttachmentClick(attachFile, v));

            if (attachFile.getFileType() != null) {
                // File types are compared exactly and case-sensitively. "pdf" gets the PDF icon;
                // "png", "jpeg" and "jpg" get the image icon. Any other type shows no icon.
                if (attachFile.getFileType().equals("pdf")) {
                    Picasso.with(context).load(DrawableIds.ic_pdf).into(holder.iconView);
                } else if (attachFile.getFileType().equals("png") || attachFile.getFileType().equals("jpeg")
                        || attachFile.getFileType().equals("jpg")) {
                    Picasso.with(context).load(DrawableIds.ic_image).into(holder.iconView);
                } else {
                    // Cancelling first stops a Picasso load started for an earlier item of this
                    // recycled holder from finishing later and overwriting the cleared icon.
                    Picasso.with(context).cancelRequest(holder.iconView);
                    holder.iconView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Forwards the row's AttachFile to the listener; the clicked view is not used.
     */
    private void onAttachmentClick(AttachFile attachFile, View view) {
        listener.onAttachmentSelected(attachFile);
    }
}
