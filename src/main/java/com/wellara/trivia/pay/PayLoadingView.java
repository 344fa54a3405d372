/*
 * Manages a loading overlay inflated into a given parent. It has two inner states: a progress
 * indicator, and a no-content panel with an image and a message. showLoading shows the progress
 * and hides the panel, showEmpty shows the panel and hides the progress, and hideLoading hides the
 * whole overlay. If inflation fails, including out-of-memory, the error is caught and the views
 * not yet looked up stay null.
 */
package com.wellara.trivia.pay;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.network.Network;
import com.quavatro.ingkee.base.utils.ContextUtils;

public class PayLoadingView {

  private Context context;
  private View loadingContainer;
  private View noContentContainer;


  private View loadingProgress;
  private TextView loadingText;


  private ImageView noContentImage;
  private TextView noContentText;
  private LoadingCallback listener;

  public PayLoadingView(Context context, ViewGroup parent, LoadingCallback listener) {
    this.context = context;
    this.listener = listener;

    initViews(parent);
  }

  private void initViews(ViewGroup parent) {
    try {
      // With attachToRoot true, inflate returns the parent itself, so the lookups below search the
      // whole parent.
      View loadingRootView = LayoutInflater.from(context).inflate(R.layout.loading, parent, true);

      loadingContainer = loadingRootView.findViewById(R.id.loading_container);
      // The overlay starts hidden. The loading text is hidden as well, so only the progress
      // indicator shows while loading.
      loadingContainer.setVisibility(View.GONE);
      loadingProgress = loadingRootView.findViewById(R.id.loading_progressbar);

      loadingText = (TextView) loadingContainer.findViewById(R.id.txt_loading);

      loadingText.setVisibility(View.GONE);

      noContentContainer = loadingRootView.findViewById(R.id.loading_nocontent);
      noContentImage = (ImageView) loadingRootView.findViewById(R.id.img_nocontent);
      noContentText = (TextView) loadingRootView.findViewById(R.id.txt_nocontent);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (OutOfMemoryError error) {
      error.printStackTrace();
    }
  }

  /**
   * When the network mode is OK, the empty state is put down to an empty response; otherwise it
   * shows the no-network message. Both cases use the same image.
   */
  public void showNoContent() {


    if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
      showEmpty(R.drawable.default_video, ContextUtils.getString(R.string.response_no_content), false);
    } else {
      showEmpty(R.drawable.default_video, ContextUtils.getString(R.string.network_no_avaliable), true);
    }
  }

  public void showEmpty(@DrawableRes int emptyImgResId, String message, boolean canClick) {
    // The check on loadingContainer covers a failed inflation; the other views are used without
    // their own checks.
    if (loadingContainer != null) {
      loadingContainer.setVisibility(View.VISIBLE);
      noContentContainer.setVisibility(View.VISIBLE);
      loadingProgress.setVisibility(View.GONE);

      noContentImage.setImageResource(emptyImgResId);
      noContentText.setText(message);

      noContentImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      });

    }
  }

  /**
   * Each view is checked on its own, so this does nothing for views whose lookup failed.
   */
  public void showLoading() {
    if (loadingContainer != null) {
      loadingContainer.setVisibility(View.VISIBLE);
    }
    if (loadingProgress != null) {
      loadingProgress.setVisibility(View.VISIBLE);
    }

    if (noContentContainer != null) {
      noContentContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Hides the whole overlay, including a visible no-content panel.
   */
  public void hideLoading() {
    loadingContainer.setVisibility(View.GONE);
  }
}
