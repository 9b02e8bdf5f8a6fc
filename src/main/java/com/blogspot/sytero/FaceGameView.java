/*
 * Runs a whack-a-face game on one custom view. Its inner thread ticks the running level about
 * every 30 ms: it spawns creatures, ages the floating score marks and ends the level when time
 * runs out. The view draws whatever the thread holds and turns taps into whacks. Both the view and
 * the UI callbacks lock the thread object before they touch its level, score, faces or marks. Mode
 * changes post their status text and control visibility to the main looper, so the game thread can
 * end a level without touching views itself.
 */
package com.blogspot.sytero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Draws the game and takes its taps. It is the click listener of every control, and its thread runs
 * the levels and asks for a redraw after each step.
 */
public class FaceGameView extends View implements View.OnClickListener {
    /** The last level; winning it ends the game. */
    private static final int LAST_LEVEL = LevelData.RANDOM_LEVELS.length;
    /** Level backgrounds, picked by level number. */
    private static final int[] BACKGROUNDS = {R.drawable.field_raw, R.drawable.beach_raw, R.drawable.castle,
        R.drawable.pyramid, R.drawable.dumb_castle, R.drawable.scary_house, R.drawable.castle_catapult,
        R.drawable.scary_castle_raw, R.drawable.new_space_level};
    /** Helmet types as LevelData counts them; type 0 is no helmet. */
    private static final int[] HELMETS = {R.drawable.blank_helmet, R.drawable.viking_helm, R.drawable.ww2_helmet,
        R.drawable.china_hat, R.drawable.robin_hat, R.drawable.indiana_helmet, R.drawable.egyptian_hat,
        R.drawable.skullandbones, R.drawable.goldhat, R.drawable.space_helm};
    private final String TAG = "FaceGameView";

    /**
     * Public so the owning activity can wire them. onClick, showControls and setState's posted
     * Runnable all dereference these, so they must be set before the first click or mode change.
     */
    public View mainView;
    public Button buttonSelectPic;
    public Button buttonSelectFamous;
    public Button buttonPlay;
    public Button buttonPlayAgain;
    public Button buttonNextLevel;
    public Button buttonShare;
    public Button buttonFacebookShare;
    public Button buttonDoneEnteringName;
    public Button buttonViewHighScores;
    public EditText userName;
    public Gallery gallery1;
    public Gallery gallery2;
    public TextView galleryText1;
    public TextView galleryText2;

    private FaceGameThread thread;
    private TextView mStatusText;
    private AdView mAdView;
    private Handler mHandler;
    private Bitmap mTitleImage;
    private Bitmap mBaddyImage;
    private Bitmap[] mHelmetImages;
    private Paint mPaint;
    private boolean mFamousShown;

    public FaceGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Loads the art, and makes the thread the first time only, since FaceGame keeps a handle to it.
     */
    public void initView(Context context) {
        // Every bitmap is decoded once here; onDraw only scales them into place.
        Resources res = context.getResources();
        mTitleImage = BitmapFactory.decodeResource(res, R.drawable.title_background);
        mBaddyImage = BitmapFactory.decodeResource(res, R.drawable.gollum);
        // Index k holds the art for helmet type k, so mHelmetImages[helmet] in onDraw lines up
        // with LevelData's types.
        mHelmetImages = new Bitmap[HELMETS.length];
        for (int i = 0; i < HELMETS.length; i++) {
            mHelmetImages[i] = BitmapFactory.decodeResource(res, HELMETS[i]);
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);
        // setState posts its view changes through this handler, because it can be called from the
        // game thread.
        mHandler = new Handler(Looper.getMainLooper());
        if (thread == null) {
            thread = new FaceGameThread();
        }
    }

    /**
     * The activity needs this handle to start, pause and stop the loop and to hand it picked
     * pictures.
     */
    public FaceGameThread getThread() {
        return thread;
    }

    /**
     * mStatusText must be set before any mode change or click that writes a message, or those
     * writes fail.
     */
    public void setTextView(TextView textView, AdView adView) {
        mStatusText = textView;
        mAdView = adView;
    }

    /**
     * Back to the title: no level, score 0. The picked faces, the galleries and Select Famous stay.
     */
    public void reset() {
        // The fields are cleared under the thread's lock so onDraw and the game loop never see
        // half a reset. setState takes the same lock itself.
        synchronized (thread) {
            thread.mLevel = null;
            thread.mScore = 0;
        }
        thread.setState(FaceGameThread.STATE_READY);
    }

    public void onClick(View v) {
        if (v == buttonSelectPic) {
            // Request code 0; the picked image comes back through the activity's result callback.
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) getContext()).startActivityForResult(pick, 0);
        } else if (v == buttonSelectFamous) {
            gallery1.setVisibility(View.VISIBLE);
            gallery2.setVisibility(View.VISIBLE);
            galleryText1.setVisibility(View.VISIBLE);
            galleryText2.setVisibility(View.VISIBLE);
        } else if (v == buttonPlay || v == buttonPlayAgain) {
            thread.newGame();
        } else if (v == buttonNextLevel) {
            // The score is kept, so points carry over between levels. Only newGame zeroes it.
            thread.startLevel(thread.mLevelNum + 1);
        } else if (v == userName) {
            userName.requestFocus();
            // Opens the soft keyboard straight away rather than waiting for a second tap on the
            // field.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(userName, 0);
        } else if (v == buttonDoneEnteringName) {
            // A blank or all-space name is refused, so no empty entry reaches the table.
            String name = userName.getText().toString().trim();
            if (name.length() == 0) {
                mStatusText.setText("Enter your name first");
                return;
            }
            Highscore highscore = new Highscore(getContext());
            highscore.addScore(name, thread.mScore);
            // Hiding the entry controls after saving keeps the same score from being saved twice.
            userName.setVisibility(View.GONE);
            buttonDoneEnteringName.setVisibility(View.GONE);
            mStatusText.setText(highscore.toString());
        } else if (v == buttonViewHighScores) {
            mStatusText.setText(new Highscore(getContext()).toString());
        } else if (v == buttonShare) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            // The chooser and the web share build their text from the same method, so both carry
            // the same score line.
            send.putExtra(Intent.EXTRA_TEXT, shareText());
            getContext().startActivity(Intent.createChooser(send, buttonShare.getText()));
        } else if (v == buttonFacebookShare) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer.php?t=" + Uri.encode(shareText()))));
        }
    }

    private String shareText() {
        return "I scored " + thread.mScore + " points in " + getContext().getString(R.string.app_name) + "!";
    }

    /**
     * A tap while a level runs is a whack, in LevelData's 0 to 100 space.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press counts, so a drag or a release never scores a second hit.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, a tap at x = 240 on a 480 px wide view becomes 240 * 100 / 480 = 50.
            thread.whack(event.getX() * 100 / getWidth(), event.getY() * 100 / getHeight());
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These factors map LevelData's 0 to 100 space to pixels. With width 480, sx is 4.8, so a
        // hole edge at 10 lands at 48 px.
        float sx = getWidth() / 100f;
        float sy = getHeight() / 100f;
        // Holding the thread's lock while drawing stops the game loop from swapping or changing
        // the level mid-frame.
        synchronized (thread) {
            LevelData level = thread.mLevel;
            Bitmap background = (level == null) ? mTitleImage : level.getMBackgroundImage();
            canvas.drawBitmap(background, null, new RectF(0, 0, getWidth(), getHeight()), null);
            // With no level this is the title screen, so only the title art is drawn.
            if (level == null) {
                return;
            }
            RectF[] holes = level.getLevelHoles();
            for (int i = 0; i < holes.length; i++) {
                if (level.holeIsEmpty(i)) {
                    continue;
                }
                float offset = level.getImgOffset(i);
                int type = level.getCreatureType(i);
                // A negative type is skipped without drawing.
                if (type < 0) {
                    continue;
                }
                RectF hole = new RectF(holes[i].left * sx, holes[i].top * sy, holes[i].right * sx, holes[i].bottom * sy);
                RectF creature = new RectF(hole);
                // The creature is pushed down by its offset, in level units scaled by sy. The clip
                // below hides whatever falls under the hole's edge, so it appears to rise out of
                // the hole.
                creature.offset(0, offset * sy);
                canvas.save();
                canvas.clipRect(hole);
                // Type 0 is the baddy. A type k of 1 or more is face k - 1, which is why
                // updateGame passes 1 + mFaces.size() as the number of kinds.
                canvas.drawBitmap(type == 0 ? mBaddyImage : thread.mFaces.get(type - 1), null, creature, null);
                int helmet = level.getHelmetType(i);
                if (helmet > 0) {
                    // The helmet covers the top 40% of the creature. A 50 px tall face gets a 20
                    // px helmet.
                    RectF top = new RectF(creature.left, creature.top, creature.right, creature.top + creature.height() * 0.4f);
                    canvas.drawBitmap(mHelmetImages[helmet], null, top, null);
                }
                // restore undoes the clip, so the next hole is not drawn inside this one.
                canvas.restore();
            }
            // Text size scales with width: 6 * 4.8 = 28.8 px on a 480 px view.
            mPaint.setTextSize(6 * sx);
            for (PointInfo point : thread.mPoints) {
                mPaint.setColor(point.amount > 0 ? Color.GREEN : Color.RED);
                // Gains are green with a plus sign and losses red. Each mark rises one pixel per
                // tick, because its offset is in pixels and is not scaled.
                canvas.drawText((point.amount > 0 ? "+" : "") + point.amount, point.loc.x * sx, point.loc.y * sy - point.offset, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            PointF loc = level.getScoreLoc();
            // Milliseconds are shown as whole seconds, so 40999 ms reads as 40.
            canvas.drawText("Score " + thread.mScore + "   Time " + thread.timeLeft() / 1000, loc.x * sx, loc.y * sy, mPaint);
        }
    }

    /**
     * Hides every control, then shows the given ones; Select Famous also shows on the title once
     * it has been shown.
     */
    private void showControls(boolean title, View... controls) {
        View[] all = {buttonSelectPic, buttonSelectFamous, buttonPlay, buttonPlayAgain, buttonNextLevel, buttonShare,
            buttonFacebookShare, buttonViewHighScores, userName, buttonDoneEnteringName};
        // This is recorded before everything is hidden, so once Select Famous has been visible,
        // any later title screen brings it back.
        mFamousShown |= buttonSelectFamous.getVisibility() == View.VISIBLE;
        for (View control : all) {
            control.setVisibility(View.GONE);
        }
        for (View control : controls) {
            control.setVisibility(View.VISIBLE);
        }
        if (title && mFamousShown) {
            buttonSelectFamous.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the game: spawns creatures, moves the score marks and ends each level at its time. Its
     * state is guarded by the thread object itself.
     */
    public class FaceGameThread extends Thread {
        public static final int STATE_LOSE = 1;
        public static final int STATE_PAUSE = 2;
        public static final int STATE_READY = 3;
        public static final int STATE_RUNNING = 4;
        public static final int STATE_WIN = 5;

        /**
         * These package-private fields are read by the view and by tests, under this object's
         * lock.
         */
        LevelData mLevel;
        int mLevelNum;
        int mScore;
        /** Kept from the menu and applied to every level after newLevel. */
        private int mDifficulty = FaceGame.MENU_NORMAL;
        private int mMode = STATE_READY;
        private boolean mRun;
        /** Level start time, moved on by the time spent paused. */
        long mLevelStart;
        private long mPauseStart;
        private long mNextCreature;
        /** Picked photos; the faces of a game are these plus the chosen famous ones. */
        private ArrayList<Bitmap> mPictures = new ArrayList<Bitmap>();
        ArrayList<Bitmap> mFaces = new ArrayList<Bitmap>();
        ArrayList<PointInfo> mPoints = new ArrayList<PointInfo>();

        FaceGameThread() {
            // As a daemon, the loop does not keep the process alive on its own.
            setDaemon(true);
        }

        public synchronized int getMode() {
            return mMode;
        }

        @Override
        public void run() {
            while (mRun) {
                // The lock is held only for the update. Redraw requests and the sleep happen
                // outside it, so taps and draws are not held up for the 30 ms.
                synchronized (this) {
                    if (mMode == STATE_RUNNING) {
                        updateGame();
                    }
                }
                // The redraw is requested even when not running, so pauses, the title and end
                // screens still repaint.
                postInvalidate();
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop for good. doStart will not start the thread
                    // again, because mRun stays true.
                    return;
                }
            }
        }

        private void updateGame() {
            long now = System.currentTimeMillis();
            // The clock is checked before spawning, so once time is up, no creature appears in the
            // level's last tick.
            if (timeLeft() <= 0) {
                endLevel();
                return;
            }
            if (now >= mNextCreature) {
                mLevel.newRandomCreature(1 + mFaces.size(), HELMETS.length);
                // The next spawn time comes from the level's delay for the time elapsed so far, so
                // the pace can change as the level goes on.
                mNextCreature = now + mLevel.getCreatureDelay(now - mLevelStart);
            }
            for (int i = 0; i < mLevel.getLevelHoles().length; i++) {
                if (!mLevel.holeIsEmpty(i)) {
                    // getImgOffset is called on each occupied hole every tick, the same call
                    // onDraw uses for the drawing offset.
                    mLevel.getImgOffset(i);
                }
            }
            // Walking backwards lets remove(i) drop a mark without skipping the one after it.
            for (int i = mPoints.size() - 1; i >= 0; i--) {
                // A mark lasts until its offset passes 40, about 41 ticks or roughly 1.2 s at 30
                // ms each.
                if (++mPoints.get(i).offset > 40) {
                    mPoints.remove(i);
                }
            }
        }

        /**
         * Won when enough good creatures were hit and the bad hits stayed under the level's limit.
         */
        private void endLevel() {
            // Integer cross-multiplication avoids a division. With no good creatures at all, 0 >=
            // 0 holds, so only the bad-hit limit decides.
            boolean won = mLevel.getGoodHitCount() * 100 >= mLevel.getGoodCount() * LevelData.LEVEL_PASS_PCT
                && mLevel.getBadHitCount() < mLevel.getBadHitCountLimit();
            // endLevel runs on the game thread while it holds the lock. setState posts the UI side
            // to the main looper.
            setState(won ? STATE_WIN : STATE_LOSE, "Score: " + mScore);
        }

        synchronized long timeLeft() {
            // While paused, the clock is frozen at the pause instant, so the time left does not
            // drain.
            long now = (mMode == STATE_PAUSE) ? mPauseStart : System.currentTimeMillis();
            // Clamped at 0. With a 60000 ms level and 20000 ms gone, this gives 40000.
            return Math.max(0, mLevel.getLevelTime() - (now - mLevelStart));
        }

        synchronized void whack(float x, float y) {
            if (mMode != STATE_RUNNING) {
                return;
            }
            // hit gives the struck hole's index, or a negative value for a miss, which scores
            // nothing.
            int hole = mLevel.hit(x, y);
            if (hole < 0) {
                return;
            }
            // A hit is worth 100 times the level number. On level 3 a face gives +300 and a baddy
            // -300, so the score can go below zero.
            int amount = 100 * mLevelNum;
            if (mLevel.getCreatureType(hole) > 0) {
                // Hitting a face knocks its helmet off.
                mLevel.clearHelmet(hole);
            } else {
                amount = -amount;
            }
            mScore += amount;
            // The mark keeps the tap's level coordinates, so onDraw can place it at the spot that
            // was hit.
            mPoints.add(new PointInfo(new PointF(x, y), amount));
        }

        /**
         * Gathers the faces: the picked photos and every face now in gallery2. Without any, it says
         * so and starts nothing.
         */
        synchronized void newGame() {
            // The face list is rebuilt for every game, picked photos first, so the first photo is
            // creature type 1.
            mFaces = new ArrayList<Bitmap>(mPictures);
            Adapter chosen = gallery2.getAdapter();
            for (int i = 0; i < chosen.getCount(); i++) {
                // gallery2's items are drawable resource ids stored as Long, hence the unboxing
                // before decoding.
                mFaces.add(BitmapFactory.decodeResource(getResources(), ((Long) chosen.getItem(i)).intValue()));
            }
            if (mFaces.isEmpty()) {
                mStatusText.setText("Choose a face first: select a picture or famous faces");
                return;
            }
            // The score is zeroed only after faces are confirmed, so a refused start keeps the old
            // score on screen.
            mScore = 0;
            startLevel(1);
        }

        synchronized void startLevel(int levelNum) {
            mLevelNum = levelNum;
            // The difficulty from the menu is reapplied to each new LevelData, so it holds across
            // levels.
            mLevel = LevelData.newLevel(levelNum);
            mLevel.setDifficulty(mDifficulty);
            mLevel.setMBackgroundImage(BitmapFactory.decodeResource(getResources(),
                BACKGROUNDS[(levelNum - 1) % BACKGROUNDS.length]));
            // Marks from the previous level would otherwise float over the new one.
            mPoints.clear();
            mLevelStart = System.currentTimeMillis();
            // The first creature is due at once, on the first running tick.
            mNextCreature = mLevelStart;
            setState(STATE_RUNNING);
        }

        /**
         * Starts the loop the first time. A stopped or ended level starts again; otherwise nothing
         * changes.
         */
        public synchronized void doStart() {
            if (!mRun) {
                mRun = true;
                // A Java thread can be started only once, so mRun guards the call.
                start();
            }
            if ((mMode == STATE_LOSE || mMode == STATE_WIN) && mLevel != null) {
                // A finished level is replayed at the same number.
                startLevel(mLevelNum);
            }
        }

        public synchronized void pause() {
            if (mMode == STATE_RUNNING) {
                mPauseStart = System.currentTimeMillis();
                setState(STATE_PAUSE);
            }
        }

        /**
         * The time paused does not count against the level.
         */
        public synchronized void unpause() {
            if (mMode == STATE_PAUSE) {
                // Moving the start forward by the paused span keeps it off the clock. A 5000 ms
                // pause moves mLevelStart 5000 ms later.
                mLevelStart += System.currentTimeMillis() - mPauseStart;
                setState(STATE_RUNNING);
            }
        }

        public synchronized void setDifficulty(int difficulty) {
            mDifficulty = difficulty;
        }

        public void setState(int mode) {
            setState(mode, "");
        }

        /**
         * Sets the mode now, and the mode's message and controls on the UI thread.
         */
        public synchronized void setState(final int mode, CharSequence message) {
            mMode = mode;
            Resources res = getResources();
            // The game ends on any loss, or on a win of the last level.
            final boolean gameOver = mode == STATE_LOSE || (mode == STATE_WIN && mLevelNum == LAST_LEVEL);
            // The score and game-over flag are copied now, so the posted Runnable uses their
            // values as of this call and not as the thread moves on.
            final int score = mScore;
            String line = (message.length() == 0) ? "" : "\n" + message;
            final CharSequence text;
            if (mode == STATE_READY) {
                text = res.getString(R.string.mode_ready) + line;
            } else if (mode == STATE_PAUSE) {
                text = res.getString(R.string.mode_pause) + line;
            } else if (mode == STATE_LOSE) {
                text = res.getString(R.string.mode_lose) + line;
            } else if (mode == STATE_WIN) {
                text = res.getString(R.string.mode_win_prefix) + mLevelNum + res.getString(R.string.mode_win_suffix) + line;
            } else {
                text = message;
            }
            mHandler.post(new Runnable() {
                public void run() {
                    mStatusText.setText(text);
                    // The menu panel is hidden only while a level runs.
                    mainView.setVisibility(mode == STATE_RUNNING ? View.INVISIBLE : View.VISIBLE);
                    if (gameOver) {
                        // The name entry is offered only when the score would get into the table.
                        if (new Highscore(getContext()).inHighscore(score)) {
                            showControls(false, buttonPlayAgain, buttonShare, buttonFacebookShare, buttonViewHighScores,
                                userName, buttonDoneEnteringName);
                        } else {
                            showControls(false, buttonPlayAgain, buttonShare, buttonFacebookShare, buttonViewHighScores);
                        }
                    } else if (mode == STATE_WIN) {
                        showControls(false, buttonNextLevel);
                    } else if (mode == STATE_READY) {
                        showControls(true, buttonSelectPic, buttonPlay, buttonViewHighScores);
                    } else {
                        // Pause, running and any other mode hide every control.
                        showControls(false);
                    }
                }
            });
        }

        /**
         * Decodes the picked image through the ContentResolver; one that gives no image adds
         * nothing.
         */
        public void addPicture(Uri uri) {
            Bitmap picture = null;
            try {
                InputStream in = getContext().getContentResolver().openInputStream(uri);
                // BitmapFactory returns null for data it cannot decode, which lands in the
                // no-image branch below.
                picture = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.w(TAG, "addPicture", e);
            }
            if (picture == null) {
                // This sets the status view directly, so callers must run this on the UI thread.
                mStatusText.setText("That picture could not be read");
                return;
            }
            // Decoding happens outside the lock. Only the list change needs it, since newGame
            // copies this list under the same lock.
            synchronized (this) {
                mPictures.add(picture);
            }
        }
    }
}
