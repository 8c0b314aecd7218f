package com.ixmelor.app.im.whatsup;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixmelor.app.im.whatsup.gcm.RegistrationIntentService;
import com.ixmelor.app.im.whatsup.page.chat.ChatScene;
import com.ixmelor.app.im.whatsup.user.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import chatserver.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the replacement server, then ChatScene on a phone with Play
 * Services, hosted by Robolectric, and what the screen shows once the server's answers are in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChatServer server = AppHost.start(Integer.getInteger("server.latestVersion", 3));
        System.out.println("Server on port " + server.getPort());
        ChatScene scene = Robolectric.buildActivity(ChatScene.class).setup().get();

        Intent service = shadowOf(scene).getNextStartedService();
        if (service != null) Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        AppHost.idleUntil(() -> CurrentUser.get(scene).getJwt() != null);
        AppHost.deliverPushes(CurrentUser.get(scene).getGcmRegId());
        AppHost.settle();

        System.out.println("Server users: " + server.getRegIds().size());
        System.out.println("Title: " + ((Toolbar) scene.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Button: " + ((TextView) scene.findViewById(R.id.btnStart)).getText());
        RecyclerView list = ((com.malinskiy.superrecyclerview.SuperRecyclerView) scene.findViewById(R.id.recyclerview)).getRecyclerView();
        RecyclerView.Adapter adapter = list.getAdapter();
        System.out.println("Messages: " + adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("  " + (adapter.getItemViewType(i) == 0 ? "Me: " : "Match: ")
                    + ((TextView) holder.itemView.findViewById(R.id.text)).getText()
                    + " (" + ((TextView) holder.itemView.findViewById(R.id.time)).getText() + ")");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        server.stop();
    }
}
