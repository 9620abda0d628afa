/*
 * Swaps one inflated status panel with a content container inside root. showStatus and hideStatus
 * toggle the two so that exactly one is visible. setMessage and setImage change only the panel's
 * inside: they hide the progress bar and nothing shows it again, so an instance cannot go back to
 * loading.
 */
package com.solsavia.appshare.extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsavia.appshare.R;

/**
 * Loading, empty or error status shown in root in place of contentContainer. It starts shown, as
 * loading; a message or image replaces the progress bar.
 */
public class TaskStatusView {

    private final View statusView;
    private final ViewGroup contentContainer;
    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView messageView;

    public TaskStatusView(Context context, LayoutInflater inflater, ViewGroup root, ViewGroup contentContainer) {
        this.contentContainer = contentContainer;
        // Inflated with attachToRoot false so that root's layout params apply, then added by hand;
        // root gains one more child each time this constructor runs.
        statusView = inflater.inflate(R.layout.task_status_view, root, false);
        progressBar = (ProgressBar) statusView.findViewById(R.id.task_status_progress);
        imageView = (ImageView) statusView.findViewById(R.id.task_status_image);
        messageView = (TextView) statusView.findViewById(R.id.task_status_message);
        root.addView(statusView);
        // Called last so the status panel hides the content from the start.
        showStatus();
    }

    /**
     * Any earlier image stays visible, so a message and an image can show together.
     */
    public void setMessage(String message) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setImage(int drawableRes) {
        progressBar.setVisibility(View.GONE);
        imageView.setImageResource(drawableRes);
        imageView.setVisibility(View.VISIBLE);
    }

    public void showStatus() {
        contentContainer.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    public void hideStatus() {
        statusView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
    }
}
