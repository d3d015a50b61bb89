/*
 * Binds a mixed list of category headers and notification rows to a RecyclerView, picking each
 * row's layout from the item's isCategory flag. Each notification row is a
 * LockHomeHorizontalScrollView whose foreground view is sized to the display width minus both
 * margins, and scrolling it sideways by up to ACTIONBUTTON_WIDTH reveals an action area. A per-row
 * scroll listener records which way a drag started, and on scroll end or fling it animates the row
 * fully open or back to zero. A fully open row is closed again later by resetScroll. Taps on the
 * row or its view action go to the ScreenThemeListener, while the delete action and a category
 * icon send notification ids to NotificationLisenerIOSService.
 */
package com.sysaVik.theme;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sysaVik.R;

import java.util.ArrayList;

/**
 * Holds the caller's list by reference, so position-based reads in listeners see whatever list
 * updateData last installed.
 */
public class LockHomeRecycleAdapter extends RecyclerView.Adapter {
    /**
     * Caches a notification row's child views; the constructor casts the row's root view to
     * LockHomeHorizontalScrollView, so the notification layout must use that class as its root.
     */
    public static class NotiItemViewHolder extends RecyclerView.ViewHolder {
        TextView packName;
        TextView title;
        TextView content;
        TextView timeElaps;
        View forgroundView;
        ImageView packIcon;
        View actionButton;
        LockHomeHorizontalScrollView horizontalScrollView;

        public NotiItemViewHolder(View itemView) {
            super(itemView);
            packIcon = itemView.findViewById(R.id.lockscreen_itemIcon);
            packName = itemView.findViewById(R.id.lockscreen_itempackagename);
            timeElaps = itemView.findViewById(R.id.lockscreen_itemtimeeslap);
            title = itemView.findViewById(R.id.lockscreen_itemtitle);
            content = itemView.findViewById(R.id.lockscreen_itemcontent);
            actionButton = itemView.findViewById(R.id.lockscreen_notification_action);
            forgroundView = itemView.findViewById(R.id.lockscreen_notification_forcegroundview);
            forgroundView.setClickable(true);
            horizontalScrollView = (LockHomeHorizontalScrollView) itemView;
        }
    }

    /**
     * Header row holding the category label and an icon button that asks for deletion of the
     * notifications listed under it.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageButton icon;

        public CategoryViewHolder(View itemview) {
            super(itemview);
            text = itemview.findViewById(R.id.lockscreen_category_text);
            icon = itemview.findViewById(R.id.lockscreen_category_icon);
        }
    }

    private Context mContext;
    private ArrayList<LockHomeRecycleDataItem> listdata;
    String TAG = "LockHomeRecycleAdapter";
    /**
     * Static, so all adapter instances share the value written by the most recent constructor; it
     * is both the fully open scroll offset in pixels and the divisor for the action area's alpha.
     */
    private static int ACTIONBUTTON_WIDTH;
    /**
     * Pixel width forced onto every notification foreground view in onCreateViewHolder.
     */
    private int NOTIFICATIONITEM_WIDTH;
    private ScreenThemeListener mScreenThemeListener;

    public LockHomeRecycleAdapter(Context context, ArrayList<LockHomeRecycleDataItem> data, ScreenThemeListener screenThemeListener) {
        listdata = data;
        mContext = context;
        // With a 1080 px display and a 16 px margin, NOTIFICATIONITEM_WIDTH is 1080 - 32 = 1048,
        // and with a 160 px action view ACTIONBUTTON_WIDTH is 160 + 16 = 176; the width comes from
        // the system display metrics, not from the RecyclerView's own width.
        int maginwidth = mContext.getResources().getDimensionPixelSize(R.dimen.lock_home_margin_recycleitems);
        NOTIFICATIONITEM_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels - maginwidth * 2;
        ACTIONBUTTON_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.lock_home_notification_actionview_width) + maginwidth;
        this.mScreenThemeListener = screenThemeListener;
    }

    /**
     * Replaces the backing list and asks the RecyclerView to rebind every row, with no per-item
     * change notifications.
     */
    public void updateData(ArrayList<LockHomeRecycleDataItem> data) {
        listdata = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder");
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lockscreen_categoryitem, parent, false);
                return new LockHomeRecycleAdapter.CategoryViewHolder(view);
            case 1:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lockscreen_notiitem, parent, false);
                // The foreground width is set before the holder is built, so every notification
                // row starts with the computed width regardless of what the layout file says.
                v.findViewById(R.id.lockscreen_notification_forcegroundview).getLayoutParams().width = NOTIFICATIONITEM_WIDTH;
                return new NotiItemViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder");
        LockHomeRecycleDataItem itemData = listdata.get(position);

        // The type decides which holder class the cast below expects, so it must agree with the
        // holder onCreateViewHolder made for the same type.
        int recycleItemType = getItemViewType(position);
        switch (recycleItemType) {
            case 0:
                CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
                categoryHolder.text.setText(itemData.category);
                categoryHolder.icon.setImageDrawable(itemData.packageIcon);
                // Walks forward from the item after this header and collects ids until the next
                // header or the list end; for [header, n1, n2, header, n3], tapping the first icon
                // collects the ids of n1 and n2.
                categoryHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> notiIdList = new ArrayList<String>();
                        for (int i = position + 1; i < listdata.size(); i++) {
                            if (listdata.get(i).isCategory) {
                                break;
                            } else {
                                notiIdList.add(listdata.get(i).id);
                            }
                        }
                        // All collected ids go to the service in one request under the delete
                        // extra key; a header with no items after it sends an empty list.
                        Intent i = new Intent(mContext, NotificationLisenerIOSService.class);
                        i.putStringArrayListExtra("com.android.lockscreen.deletenotification", notiIdList);
                        mContext.startService(i);
                    }
                });
                break;
            case 1:
                NotiItemViewHolder notiHolder = (NotiItemViewHolder) holder;
                notiHolder.packIcon.setImageDrawable(itemData.packageIcon);
                notiHolder.packName.setText(itemData.packageName);
                notiHolder.timeElaps.setText(itemData.timeEslapte);
                notiHolder.title.setText(itemData.title);
                notiHolder.content.setText(itemData.content);
                // Opens the notification with true as the second argument, then smooth-scrolls the
                // row closed, keeping setAutoScrollReturning true for 400 ms while that scroll
                // runs.
                notiHolder.actionButton.findViewById(R.id.lock_home_notification_viewaction)
                        .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                notiHolder.horizontalScrollView.setAutoScrollReturning(true);
                                mScreenThemeListener.openNotification(listdata.get(position).id, true);
                                notiHolder.horizontalScrollView.smoothScrollTo(0, 0);
                                notiHolder.horizontalScrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notiHolder.horizontalScrollView.setAutoScrollReturning(false);
                                    }
                                }, 400);
                            }
                        });
                // Requests deletion of this row's id alone, then closes the row the same way as
                // the view action, with the auto-return flag held for 400 ms.
                notiHolder.actionButton.findViewById(R.id.lock_home_notification_deleteaction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notiHolder.horizontalScrollView.setAutoScrollReturning(true);
                        Intent i = new Intent(mContext, NotificationLisenerIOSService.class);
                        ArrayList<String> notiIdList = new ArrayList<String>();
                        notiIdList.add(listdata.get(position).id);
                        i.putStringArrayListExtra("com.android.lockscreen.deletenotification", notiIdList);
                        mContext.startService(i);
                        notiHolder.horizontalScrollView.smoothScrollTo(0, 0);
                        notiHolder.horizontalScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notiHolder.horizontalScrollView.setAutoScrollReturning(false);
                            }
                        }, 400);
                    }
                });
                // A tap on the foreground opens the same notification as the view action,
                // differing only in passing false as the second argument and not scrolling the
                // row.
                notiHolder.forgroundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception from opening a notification on a foreground tap is
                        // logged.
                        try {
                            mScreenThemeListener.openNotification(listdata.get(position).id, false);
                        } catch (Exception e) {
                            Log.e(TAG, "openNotification", e);
                        }
                    }
                });
                // A new listener with fresh state is installed on every bind; scrollDirection is
                // the first movement of a drag (0 until known), scrollByCoding is true while the
                // adapter itself moves the row, and isFling is true from a fling until its settle
                // runnable clears it.
                notiHolder.horizontalScrollView.setScrollViewListener(new LockHomeHorizontalScrollView.ScrollViewListener() {
                    int scrollDirection = 0;
                    public boolean scrollByCoding = false;
                    boolean isFling = false;

                    @Override
                    public void onScrollChanged(LockHomeHorizontalScrollView scrollView, int x, int y, int oldx, int oy) {
                        // Fades the action area in proportion to the offset: with
                        // ACTIONBUTTON_WIDTH 176, x = 88 gives alpha 0.5 and x = 176 gives 1.
                        float alphaF = Math.abs(x) * 1.0f / ACTIONBUTTON_WIDTH;
                        notiHolder.actionButton.setAlpha(alphaF);
                        // Only user drags strictly between closed and fully open are tracked;
                        // scrolls at either end, programmatic scrolls and fling scrolls are
                        // ignored.
                        if (x == 0 || x >= ACTIONBUTTON_WIDTH || scrollByCoding || isFling) {
                            Log.i("myscrollview", "need return scroll state change");
                            return;
                        }
                        // Only the first tracked step after a reset sets the direction; a positive
                        // value means the offset grew, that is, the row moved toward open.
                        if (scrollDirection == 0) {
                            scrollDirection = x - oldx;
                            Log.i("myscrollview", "direct" + scrollDirection);
                        }
                        Log.i("myscrollview", "state chage" + x);
                    }

                    @Override
                    public void onEndScroll() {

                        Log.i("myscrollview", "scrollend ");
                        // A scroll end produced by the adapter's own animation only clears the
                        // direction and triggers no further snapping.
                        if (scrollByCoding) {
                            scrollDirection = 0;
                            return;
                        }
                        // Set before animating so that onScrollChanged and any scroll end caused
                        // by the animation ignore these programmatic moves.
                        scrollByCoding = true;
                        // Captured once, so every animation step below interpolates from the same
                        // start.
                        final int currentScrollX = notiHolder.horizontalScrollView.getScrollX();
                        if (scrollDirection > 0) {
                            if (currentScrollX < ACTIONBUTTON_WIDTH / 3) {
                                Log.i("myscrollview", "scrollend 2");
                                notiHolder.horizontalScrollView.post(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          // Runs for 300 ms and ticks as often as the main
                                                                          // looper allows; l is the remaining time in
                                                                          // milliseconds, so 300 - l is the elapsed time.
                                                                          final CountDownTimer animTimer = new CountDownTimer(300, 1) {
                                                                              boolean needCancel = false;

                                                                              @Override
                                                                              public void onTick(long l) {
                                                                                  // A fling that starts mid-animation stops this
                                                                                  // timer, and needCancel keeps any later tick or
                                                                                  // finish from moving the row or clearing the flags,
                                                                                  // leaving that to onFling's runnable.
                                                                                  if (isFling) {
                                                                                      Log.i("myscrollview", "scrollend 2 Fling");
                                                                                      cancel();
                                                                                      needCancel = true;
                                                                                      return;
                                                                                  }
                                                                                  Log.i("myscrollview", "scrollend 2 scrollTO");

                                                                                  if (!needCancel) {
                                                                                      // Moves linearly from currentScrollX toward 0:
                                                                                      // starting at 60 with 150 ms left, the target is 60
                                                                                      // - 60 * 150 / 300 = 30.
                                                                                      int targetOffsetX = (int) (currentScrollX - currentScrollX * (300 - l) * 1.0f / 300);
                                                                                      notiHolder.horizontalScrollView.scrollTo(targetOffsetX, 0);
                                                                                  }
                                                                              }

                                                                              @Override
                                                                              public void onFinish() {
                                                                                  // Lands exactly on 0 because the last tick can stop
                                                                                  // short, then clears the flags so user drags are
                                                                                  // tracked again.
                                                                                  if (!needCancel) {
                                                                                      notiHolder.horizontalScrollView.scrollTo(0, 0);
                                                                                      scrollDirection = 0;
                                                                                      scrollByCoding = false;
                                                                                  }
                                                                              }
                                                                          };
                                                                          animTimer.start();
                                                                      }
                                                                  }
                                );

                            } else {
                                Log.i("myscrollview", "scrollend 1");
                                notiHolder.horizontalScrollView.post(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          // Same 300 ms animation, but toward the fully open
                                                                          // offset.
                                                                          final CountDownTimer animTimer = new CountDownTimer(300, 1) {
                                                                              @Override
                                                                              public void onTick(long l) {
                                                                                  if (isFling) {
                                                                                      cancel();
                                                                                      return;
                                                                                  }
                                                                                  // Moves linearly from currentScrollX to
                                                                                  // ACTIONBUTTON_WIDTH: starting at 120 with a width
                                                                                  // of 176 and 150 ms left, the target is 120 + 56 *
                                                                                  // 150 / 300 = 148.
                                                                                  int targetOffsetX = (int) (currentScrollX + (ACTIONBUTTON_WIDTH - currentScrollX) * (300 - l) * 1.0f / 300);

                                                                                  notiHolder.horizontalScrollView.scrollTo(targetOffsetX, 0);

                                                                              }

                                                                              @Override
                                                                              public void onFinish() {
                                                                                  // Lands exactly fully open and arms the delayed
                                                                                  // auto-close check before re-enabling drag tracking.
                                                                                  notiHolder.horizontalScrollView.scrollTo(ACTIONBUTTON_WIDTH, 0);
                                                                                  resetScroll(notiHolder.horizontalScrollView);
                                                                                  scrollDirection = 0;
                                                                                  scrollByCoding = false;
                                                                              }
                                                                          };
                                                                          animTimer.start();
                                                                      }
                                                                  }
                                );


                            }
                        } else {
                            // Reached for a closing drag and also when no direction was recorded;
                            // at this point getScrollX still equals currentScrollX because nothing
                            // has moved the row yet.
                            if (notiHolder.horizontalScrollView.getScrollX() <= ACTIONBUTTON_WIDTH * 2 / 3) {
                                Log.i("myscrollview", "scrollend 3");
                                notiHolder.horizontalScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Closes the row like the opening-drag case above, with
                                        // needCancel guarding the ticks and the finish against a
                                        // fling.
                                        final CountDownTimer animTimer = new CountDownTimer(300, 1) {
                                            boolean needCancel = false;

                                            @Override
                                            public void onTick(long l) {
                                                if (isFling) {
                                                    needCancel = true;
                                                    cancel();
                                                    return;
                                                }
                                                if (!needCancel) {
                                                    // Same linear interpolation toward 0 from the
                                                    // captured start offset.
                                                    int targetOffsetX = (int) (currentScrollX - currentScrollX * (300 - l) * 1.0f / 300);
                                                    notiHolder.horizontalScrollView.scrollTo(targetOffsetX, 0);
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                if (!needCancel) {
                                                    notiHolder.horizontalScrollView.scrollTo(0, 0);
                                                    scrollDirection = 0;
                                                    scrollByCoding = false;
                                                }
                                            }

                                        };
                                        animTimer.start();
                                    }
                                });

                            } else {
                                Log.i("myscrollview", "scrollend 4");
                                notiHolder.horizontalScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Opens the row fully, guarded by needCancel so a fling
                                        // leaves the final position and the flags to onFling.
                                        final CountDownTimer animTimer = new CountDownTimer(300, 1) {
                                            boolean needCancel = false;
                                            @Override
                                            public void onTick(long l) {
                                                if (isFling) {
                                                    needCancel = true;
                                                    cancel();
                                                    return;
                                                }
                                                if (!needCancel) {
                                                    // Same linear interpolation toward
                                                    // ACTIONBUTTON_WIDTH as the opening-drag branch.
                                                    int targetOffsetX = (int) (currentScrollX + (ACTIONBUTTON_WIDTH - currentScrollX) * (300 - l) * 1.0f / 300);
                                                    notiHolder.horizontalScrollView.scrollTo(targetOffsetX, 0);
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                if (!needCancel) {
                                                    // Snaps to the exact open offset and arms the
                                                    // delayed auto-close before clearing the flags.
                                                    notiHolder.horizontalScrollView.scrollTo(ACTIONBUTTON_WIDTH, 0);
                                                    resetScroll(notiHolder.horizontalScrollView);
                                                    scrollDirection = 0;
                                                    scrollByCoding = false;
                                                }
                                            }
                                        };
                                        animTimer.start();
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onFling() {
                        Log.i("myscrollview", "Fling ");
                        // The action area is shown at full opacity as soon as the fling starts,
                        // whichever way the row will end up.
                        notiHolder.actionButton.setAlpha(1.0f);
                        // Repeated fling callbacks are ignored until the first fling's settle
                        // runnable resets isFling.
                        if (!isFling) {
                            // Stops onScrollChanged from tracking and makes a following
                            // onEndScroll only clear the direction.
                            scrollByCoding = true;

                            if (scrollDirection > 0) {
                                Log.i("myscrollview", "Fling 1");
                                notiHolder.horizontalScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        notiHolder.horizontalScrollView.setAutoScrollReturning(true);
                                        notiHolder.actionButton.setAlpha(1.0f);
                                        notiHolder.horizontalScrollView.smoothScrollTo(ACTIONBUTTON_WIDTH, 0);
                                        notiHolder.horizontalScrollView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                isFling = false;
                                                scrollByCoding = false;
                                                notiHolder.horizontalScrollView.setAutoScrollReturning(false);
                                                // An opened row also gets the delayed auto-close
                                                // check.
                                                resetScroll(notiHolder.horizontalScrollView);
                                            }
                                        }, 300);
                                    }
                                });

                            } else {
                                Log.i("myscrollview", "Fling 2");
                                notiHolder.horizontalScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notiHolder.horizontalScrollView.setAutoScrollReturning(true);
                                        notiHolder.horizontalScrollView.smoothScrollTo(0, 0);

                                        notiHolder.horizontalScrollView.postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        isFling = false;
                                                        scrollByCoding = false;
                                                        notiHolder.horizontalScrollView.setAutoScrollReturning(false);
                                                    }
                                                }, 300
                                        );
                                    }
                                });
                            }
                            // Both flags are set right away, before the posted runnables run, so a
                            // running snap timer sees isFling on its next tick and stops.
                            scrollDirection = 0;
                            isFling = true;
                        }
                    }
                });
                break;

        }
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (listdata.get(position).isCategory) {
            return 0;
        }
        return 1;
    }

    // Closes the action area again if it is still fully open after 8 seconds.
    private void resetScroll(LockHomeHorizontalScrollView scrollView) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView == null)
                    return;
                // The row is closed only if it is still exactly fully open when the delay ends; a
                // row the user has closed or is dragging is left alone.
                if (scrollView.getScrollX() != ACTIONBUTTON_WIDTH)
                    return;
                // The auto-return flag stays set for 700 ms while the smooth scroll back to zero
                // runs, then it is cleared.
                scrollView.setAutoScrollReturning(true);
                scrollView.smoothScrollTo(0, 0);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.setAutoScrollReturning(false);
                    }
                }, 700);
            }
        }, 8000);
    }
}
