/*
 * Shows a notification passed in through the launching Intent: a title, a message, an optional
 * image and an optional link. onCreate calls initAnimation, initViews and then bindData, in that
 * order, because bindData uses the animation and the views the first two set up. initViews hides
 * the image and the link container, and bindData shows each one only when its extra is present and
 * is not the text "null". The link opens on a long press of the link text, or on an upward swipe
 * over any of three views, each handled by its own SwipeListener.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import app.res.AnimRes;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.LayoutResourceIds;

public class Message  extends AppCompatActivity {

    private TextView titleView;
    private ImageView imageView;
    private TextView messageView;
    private String url;
    private String title;
    private TextView linkView;
    private ImageView animatedView;
    private LinearLayout linkContainer;
    private Animation animation;

    private String message;
    private String link;
    private Context context;
    /**
     * These fields only keep the listeners reachable. Each constructor already registers itself as
     * the touch listener of its view.
     */
    private SwipeListener containerSwipe;
    private SwipeListener linkSwipe;
    private SwipeListener buttonSwipe;

    /**
     * Initialize the main activity interface components and the required
     * data binding mechanisms.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_message);

        initAnimation();
        initViews();
        bindData();
    }

    /**
     * Keep the current context and load the animation for later use.
     */
    private void initAnimation() {
        context = this;
        animation = AnimationUtils.loadAnimation(this, AnimRes.c);
    }

    /**
     * Set the references for the interface components used throughout
     * the view implementation.
     */
    private void initViews() {
        linkContainer = findViewById(ResourceIds.W3);
        linkView = findViewById(ResourceIds.h7);
        animatedView = findViewById(ResourceIds.E);
        imageView = findViewById(ResourceIds.S2);

        // Both start hidden, so a notification with no image or link shows neither.
        linkContainer.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        linkView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick( View view) {
                // If no app can view the link, startActivity throws and the exception is dropped
                // silently.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                } catch (Exception exception) {
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Load the notification data values from the parameters in Intent and display them in
     * the proper interface components.
     */
    private void bindData() {
        imageView = findViewById(ResourceIds.S2);
        titleView = findViewById(ResourceIds.D8);
        messageView = findViewById(ResourceIds.C4);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        link = getIntent().getStringExtra("link");
        titleView.setText(title);
        messageView.setText(message);

        try {
            // A missing extra leaves url null, so isEmpty throws and the catch below keeps the
            // image hidden. A url equal to "null" in any letter case is rejected by the inner
            // test.
            if (!url.isEmpty()) {
                    if (url != null && !url.toLowerCase().equals("null")) {
                    // Load the image and display it for user viewing.
                    Picasso.get().load(url)
                            .placeholder(DrawableIds.p)
                            .error(DrawableIds.p)
                            .into(imageView);
                    // Picasso shows the placeholder while the image loads and again if loading
                    // fails, so the view can be made visible at once.
                    imageView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {

        }

        try {
            if (!link.isEmpty()) {
                if (link != null && !link.toLowerCase().equals("null")) {
                    // The same rules as for url apply here: a missing link throws into the catch,
                    // and the text "null" is rejected.
                    linkContainer.setVisibility(View.VISIBLE);
                    // Open the link when one of these views is swiped up
                    containerSwipe = new SwipeListener(this, findViewById(ResourceIds.W3), link);
                    linkSwipe = new SwipeListener(this, findViewById(ResourceIds.h7), link);
                    buttonSwipe = new SwipeListener(this, findViewById(ResourceIds.H6), link);
                    // This runs only when a link is shown. onDestroy clears the animation.
                    animatedView.startAnimation(animation);
                }
            }

        } catch (Exception e) {

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception here is dropped so that destruction always completes.
            animatedView.clearAnimation();
        } catch (Exception e) {

        }
    }
    /**
     * Turns flings on one view into direction callbacks, and only an upward swipe acts, by opening
     * the link with the stored context. Every touch is passed to both the view and the detector.
     */
    public static class SwipeListener implements View.OnTouchListener {

        Context context;
        private final GestureDetector detector;
        String link;
        SwipeListener(Context context, View view, String link) {
            // GestureListener is an inner class, so its fling handling calls the onSwipe methods
            // of this instance.
            detector = new GestureDetector(context, new GestureListener());
            view.setOnTouchListener(this);
            this.context = context;
            this.link = link;
        }

        @Override
        public boolean onTouch( View view, MotionEvent motionEvent) {
            // The view's own handling sees each event too, so its long click still fires.
            view.onTouchEvent(motionEvent);
            return detector.onTouchEvent(motionEvent);
        }

        void onSwipeUp() {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(intent);
            } catch (Exception exception) {
            }
        }

        void onSwipeDown() {
        }

        void onSwipeLeft() {
        }

        void onSwipeRight() {
        }

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown( MotionEvent motionEvent) {
                // Returning true on down makes onTouch report the touch as handled, so the view
                // keeps getting the rest of the gesture and the detector can report the fling.
                return true;
            }

            @Override
            public boolean onFling( MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                boolean handled = false;
                try {
                    float differenceY = event2.getY() - event1.getY();
                    float differenceX = event2.getX() - event1.getX();
                    // The axis with the larger movement decides the direction. For example, a drag
                    // from (200,800) to (230,500) gives dx=30 and dy=-300, so it counts as
                    // vertical. With |velocityY| above 100, the negative dy calls onSwipeUp.
                    if (Math.abs(differenceX) > Math.abs(differenceY)) {
                        // A swipe needs more than 100 pixels of travel and more than 100 pixels
                        // per second on its axis, or else handled stays false.
                        if ((Math.abs(differenceX) > 100) && (Math.abs(velocityX) > 100)) {
                            if (differenceX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                            handled = true;
                        }

                    } else if ((Math.abs(differenceY) > 100) && (Math.abs(velocityY) > 100)) {
                        if (differenceY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                        handled = true;
                    }

                } catch (Exception exception) {
                    // The stack trace is printed and false is returned, so a failed check counts
                    // as no swipe.
                    exception.printStackTrace();
                }
                return handled;
            }
        }
    }
}
