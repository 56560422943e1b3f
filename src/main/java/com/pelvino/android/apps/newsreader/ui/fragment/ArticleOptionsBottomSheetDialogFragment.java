/*
 * Presents a bottom sheet of actions for one article. In onActivityCreated it reads the URL, the
 * article id, the source id and the title from the fragment arguments. It then builds
 * CategoryHeaderItem rows and hands them to ArticleOptionsAdapter in a fixed order: share, copy
 * link, one row per installed shareable social app, and find when the host is NBrowserActivity.
 * Each row's handler performs its action with the stored URL and title and then dismisses the
 * sheet. The arguments bundle must be supplied before the sheet is shown, because it is read
 * without a null check.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.nbrowser.NBrowserActivity;
import com.pelvino.android.apps.newsreader.ui.sharing.ArticleIntents;
import com.pelvino.android.apps.newsreader.ui.adapter.ArticleOptionsAdapter;
import com.pelvino.android.commons.ui.adapter.base.item.CategoryHeaderItem;
import com.pelvino.android.commons.ui.util.SocialApp;
import com.pelvino.android.commons.util.AppUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class ArticleOptionsBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private View rootView;
    private String sourceId;
    private String articleId;
    private String articleUrl;
    private String articleTitle;

    public ArticleOptionsBottomSheetDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept so that onActivityCreated, which runs after this method, can find the
        // recycler view inside it.
        rootView = inflater.inflate(R.layout.commons_recyclerview, container);
        return rootView;
    }

    private RecyclerView recyclerView;
    private ArticleOptionsAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        FragmentActivity activity = getActivity();

        // A missing key yields null for that field; the click handlers pass those fields on
        // unchecked.
        Bundle bundle = getArguments();
        articleUrl = bundle.getString("param_url");
        articleId = bundle.getString("param_article_id");
        sourceId = bundle.getString("param_source_id");
        articleTitle = bundle.getString("param_article_title");

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ArticleOptionsAdapter(activity);
        recyclerView.setAdapter(adapter);

        // A raw List holds the rows handed to the adapter.
        List categories = new ArrayList<>();

        // mutate() gives this drawable its own state, so tinting it does not recolor other users
        // of the same resource.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_share_white_24dp).mutate();
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, getResources().getColor(R.color.commons_gray_3));
        categories.add(new CategoryHeaderItem(drawable, getString(R.string.share_via), v -> shareArticle(activity, v)));

        drawable = getResources().getDrawable(R.drawable.ic_content_copy_white_24dp).mutate();
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, getResources().getColor(R.color.commons_gray_3));
        categories.add(new CategoryHeaderItem(drawable, getString(R.string.copy_link), v -> copyArticleLink(activity, v)));

        // Every sharable app is checked on its own. If WhatsApp's main package is absent, its
        // alternate package name is tried. A row is added only when the resolved package is
        // installed. Any exception is logged and skips just that app.
        for (SocialApp app : SocialApp.values()) {
            if (app.isSharable()) {
                try {
                    String packageName = app.getPackageName();

                    if (app == SocialApp.WhatsApp && !AppUtils.isPackageInstalled(activity, packageName)) {
                        packageName = SocialApp.WhatsApp.getAlternatePackageName();
                    }
                    if (AppUtils.isPackageInstalled(activity, packageName)) {
                        // get the logo
                        Drawable appLogo = AppUtils.getAppIcon(activity, packageName);

                        // get the name
                        String name = AppUtils.getAppLabel(activity, packageName);

                        String message = getString(R.string.share_via_xxx, name);
                        // The lambda captures app, so each row shares through its own app's
                        // target.
                        categories.add(new CategoryHeaderItem(appLogo, message, v -> shareViaSocialApp(activity, app,v)));
                    }
                } catch (Exception e) {
                    Timber.w(e,"Unable to setup Social share button for: "+app);
                }
            }
        }

        // Find is offered only inside NBrowserActivity, because showFindDialog casts the activity
        // to it.
        if (activity instanceof NBrowserActivity) {
            // Find is added only on Honeycomb or later, and it is placed last in the list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                drawable = getResources().getDrawable(R.drawable.ic_search_white_24dp).mutate();
                android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, getResources().getColor(R.color.commons_gray_3));
                categories.add(new CategoryHeaderItem(drawable, getString(R.string.find), v -> showFindDialog(activity, v)));
            }
        }
        adapter.setItems(categories);
    }

    /**
     * Shares through the default target from AppUtils and not through any specific app.
     */
    private void shareArticle(FragmentActivity activity, View view) { // default
        ArticleIntents.shareArticle(activity, AppUtils.getDefaultShareTarget(), articleTitle, articleUrl, true);
        dismiss();
    }

    private void copyArticleLink(FragmentActivity activity, View view) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // ClipData stores the URL as plain text under the label "Link".
        ClipData clip = ClipData.newPlainText("Link", articleUrl);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private void shareViaSocialApp(FragmentActivity activity, SocialApp app, View view) {
        ArticleIntents.shareArticle(activity, AppUtils.getShareTarget(activity, app), articleTitle, articleUrl, true);
        dismiss();
    }

    private void showFindDialog(FragmentActivity activity, View view) {
        NBrowserActivity nBrowserActivity = (NBrowserActivity) activity;
        // The find dialog opens on the browser's web view with an empty initial search string.
        nBrowserActivity.getWebView().showFindDialog("", true);
        dismiss();
    }
}
