/*
 * Abstract word-guessing screen: a subclass supplies the level cache, game field, answer delay and
 * correct-answer reaction, while this class builds an 18-slot keyboard (3 rows of 6, two slots
 * used as cross and question buttons) and an 11-slot answer row. loadLevel spreads the answer
 * letters over random letter buttons and fills the rest with random letters. Tapping a letter
 * moves it into the first empty slot, whose tag remembers the source button so it can be returned.
 * Once the slots are full, checkAnswer either ends the round through RoundEndAction or flashes the
 * wrong row and cuts roundReward.
 */
package com.bravaren.template;

import game.OfferDeclineClickListener;
import a4.CrossButtonListener;
import a4.DelayedHideAction;
import a4.DialogAnimationListener;
import game.OfferInstallClickListener;
import a4.WordLevel;
import a4.QuestionButtonListener;
import game.RateClickListener;
import game.RateCancelClickListener;
import a4.RoundEndAction;
import analytics.Analytics;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import holder.ListHolder;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import offers.Purchasable;

public abstract class GameActivity extends BaseActivity implements TemplateApplication.CoinsListener {

    public View gameRoot;
    public TextView levelText;
    public TextView coinsText;
    public View soonView;
    public ViewGroup adviewRoot;
    public TextView answerText;
    public TextView dialogCoinsText;
    public View continueButton;
    /**
     * Null when the cache has no level for the round; in that case loadLevel hides gameRoot and
     * shows the soon view instead.
     */
    public WordLevel currentLevel;
    /**
     * Holds only the 16 plain letter slots; the cross and question buttons are kept in their own
     * fields.
     */
    public List<Button> letterButtons = new ArrayList();
    public LinearLayout answerRow;
    public View answerRowWrong;
    /**
     * The 11 answer slots in row order; each slot's tag is the letter Button it was filled from,
     * or null when empty.
     */
    public List<TextView> answerLetters = new ArrayList();

    public Button crossButton;

    public Button questionButton;

    public Random random = new Random(System.currentTimeMillis());

    public View roundEndDialog;

    /**
     * Coins for finishing the current round: reset to getCoinsPerLevel on each loadLevel and
     * lowered by lowerRoundReward, never below getMinCoinsPerLevel.
     */
    public int roundReward;

    public abstract void initLevelCache(ListHolder cache);

    public abstract void setupGameField(ViewGroup game_field);

    /**
     * Filled by the subclass through initLevelCache in onCreate, which runs before the first
     * loadLevel reads it.
     */
    public ListHolder levelCache = new ListHolder(5);

    public abstract void onLevelLoaded(int currentRound, WordLevel level, boolean silent);

    public abstract int getAnswerDelay();

    public abstract void onAnswerCorrect();


    /**
     * Called by the application while this activity is its coinsListener (set in onStart); the
     * text update is posted with runOnUiThread so it touches the view on the UI thread whatever
     * thread calls in.
     */
    public void onCoinsChanged(final int coins) {
        runOnUiThread(new Runnable() {
            public void run() {
                coinsText.setText(String.valueOf(coins));
            }
        });

    }

    /**
     * Example: reward 10, minimum 3: a cost of 4 gives 6, a second cost of 4 gives 2, which is
     * clamped up to 3.
     */
    public void lowerRoundReward(int cost) {
        roundReward -= cost;
        if (roundReward < TemplateApplication.instance.getMinCoinsPerLevel()) {
            roundReward = TemplateApplication.instance.getMinCoinsPerLevel();
        }
    }

    /**
     * roundIndex is zero-based, so round 0 is labelled level 1.
     */
    public final void loadLevel(int roundIndex, boolean silent) {
        currentLevel = (WordLevel) levelCache.getOrNull(roundIndex);
        roundReward = TemplateApplication.instance.getCoinsPerLevel();
        if (currentLevel == null) {
            gameRoot.setVisibility(View.INVISIBLE);
            soonView.setVisibility(View.VISIBLE);
        } else {

            levelText.setText(getString(R.string.level) + " " + (roundIndex + 1));

            gameRoot.setVisibility(View.VISIBLE);
            soonView.setVisibility(View.INVISIBLE);
            // The subclass hook runs before the slot and button reset below.
            onLevelLoaded(roundIndex, currentLevel, silent);
            // Slots past the answer length are hidden by setting their parent to GONE. Every slot
            // is emptied and untagged so nothing from the previous round is counted. checkAnswer
            // indexes slots by answer position, so answers must fit in answerLetters.size().
            for ( int i = 0; i < answerLetters.size(); i++ ) {
                if ( i < currentLevel.getAnswer().length() ) {
                    ((View)answerLetters.get(i).getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View)answerLetters.get(i).getParent()).setVisibility(View.GONE);
                }
                answerLetters.get(i).setText("");
                answerLetters.get(i).setTag(null);
            }
            // A copy is drained so each letter button is visited exactly once in random order;
            // answer letters go in sequence to the first buttons drawn, and the rest get fillers.
            // Example: answer "CAT" puts C, A and T on three random buttons and fillers on the
            // other 13.
            List<Button> buttons = new ArrayList<>(letterButtons);
            String levelAnswer = currentLevel.getAnswer();
            LinkedList<Character> letters = new LinkedList<>();
            for (char c : levelAnswer.toCharArray()) {
                letters.add(c);
            }
            while (buttons.size() > 0) {
                Button button = buttons.get(random.nextInt(buttons.size()));
                // Shows again any button hidden by a tap in the previous round.
                button.setVisibility(View.VISIBLE);
                buttons.remove(button);
                Character next = letters.poll();
                if (next != null) {
                    // checkAnswer compares getAnswer() with this uppercased text, so only an
                    // answer already in upper case can match.
                    button.setText(next.toString().toUpperCase());
                } else {
                    // The filler index is drawn below 26 for Latin levels and below 33 otherwise,
                    // then mapped through Analytics.getLetter.
                    int no = random.nextInt(currentLevel.isLatin() ? 26 : 33);
                    button.setText(Analytics.getLetter(no, currentLevel.isLatin()));
                }
            }
        }
    }

    /**
     * Sends each tagged slot's letter back to its keyboard button and empties the slot; untagged
     * slots keep their text but still lose their tag.
     */
    public static void clearAnswer(GameActivity gameActivity) {
        for(TextView view: gameActivity.answerLetters) {
            if(view.getTag() instanceof Button) {
                view.setText("");
                ((Button)view.getTag()).setVisibility(View.VISIBLE);
            }
            view.setTag(null);
        }
    }

    public static void checkAnswer(GameActivity gameActivity) {
        // Returns early while any slot within the answer length is empty, so it is a no-op until
        // the last letter is placed.
        for (int i = 0; i < gameActivity.currentLevel.getAnswer().length(); i++) {
            if (gameActivity.answerLetters.get(i).getText().length() == 0) {
                return;
            }
        }
        String answerString = "";
        for (int i = 0; i < gameActivity.currentLevel.getAnswer().length(); i++) {
            TextView tv = gameActivity.answerLetters.get(i);
            answerString += tv.getText();
        }

        if (gameActivity.currentLevel.getAnswer().equals(answerString)) {

            gameActivity.onAnswerCorrect();

            Runnable runnable = new RoundEndAction(gameActivity);

            // A zero delay ends the round at once; otherwise RoundEndAction is posted to handler
            // after getAnswerDelay milliseconds.
            if(gameActivity.getAnswerDelay() == 0) {
                runnable.run();
            } else {

                gameActivity.handler.postDelayed(runnable, gameActivity.getAnswerDelay());

            }

        } else {
            // Wrong answer: roundReward drops by the hint price, answerRowWrong fades in over 400
            // ms, and DelayedHideAction is posted for 800 ms later. The filled slots are left as
            // they are.
            Animation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(400L);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new DialogAnimationListener(gameActivity));
            gameActivity.lowerRoundReward(TemplateApplication.instance.getHintPrice());
            gameActivity.answerRowWrong.setVisibility(View.VISIBLE);
            gameActivity.answerRowWrong.startAnimation(animation);
            gameActivity.handler.postDelayed(new DelayedHideAction(gameActivity), 800L);
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * posted round-end and hide actions run there.
     */
    public Handler handler = new Handler();

    public View.OnClickListener letterClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Button button = (Button) v;
            // Fills the first empty slot within the answer length; if every slot is full the tap
            // does nothing and the button stays visible.
            for (int i = 0; i < currentLevel.getAnswer().length(); i++) {
                TextView tv = answerLetters.get(i);
                if (tv.getText().length() == 0) {
                    tv.setText(button.getText());
                    tv.setTag(button);
                    button.setVisibility(View.INVISIBLE);
                    checkAnswer(GameActivity.this);
                    break;
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate localizes resources before ac_game is inflated; every view below must
        // exist before the first loadLevel at the end.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_game);

        gameRoot = findViewById(R.id.game_root);
        soonView = findViewById(R.id.soon);
        levelText = (TextView) findViewById(R.id.level);
        coinsText = (TextView) findViewById(R.id.coins);
        roundEndDialog = findViewById(R.id.dialog_round_end);
        adviewRoot = (ViewGroup) findViewById(R.id.adview_root);
        answerText = (TextView) findViewById(R.id.dialog_answer);
        dialogCoinsText = (TextView) findViewById(R.id.dialog_coins);
        continueButton = findViewById(R.id.dialog_continue);

        initLevelCache(levelCache);

        LinearLayout letters_root = (LinearLayout) findViewById(R.id.letters_root);
        letters_root.setOrientation(LinearLayout.VERTICAL);
        // Slot (row 0, col 5) becomes crossButton and (row 1, col 5) becomes questionButton,
        // leaving 16 letter buttons.
        for (int i = 0; i < 3; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            letters_root.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int j = 0; j < 6; j++) {
                View view = getLayoutInflater().inflate(R.layout.item_letter, null);
                row.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button button = (Button) view.findViewById(R.id.button);
                if (i == 0 && j == 5) {
                    crossButton = button;
                    button.setText("");
                    crossButton.setBackgroundResource(R.drawable.btn_blue);
                    ImageView image = (ImageView) view.findViewById(R.id.image);
                    image.setImageResource(R.drawable.cross);
                    crossButton.setOnClickListener(new CrossButtonListener(this));

                } else if (i == 1 && j == 5) {
                    questionButton = button;
                    button.setText("");
                    questionButton.setBackgroundResource(R.drawable.btn_blue);
                    ImageView image = (ImageView) view.findViewById(R.id.image);
                    image.setImageResource(R.drawable.question);
                    questionButton.setOnClickListener(new QuestionButtonListener(this));

                } else {
                    letterButtons.add(button);
                    button.setOnClickListener(letterClickListener);
                    // Backgrounds alternate by (i + j) parity: (0,0) green, (0,1) red, (1,0) red,
                    // (1,1) green.
                    button.setBackgroundResource((i + j) % 2 == 0 ? R.drawable.btn_green : R.drawable.btn_red);
                }
            }
        }

        answerRow = (LinearLayout) findViewById(R.id.answer_row);
        answerRowWrong = findViewById(R.id.answer_row_wrong);
        // Eleven answer slots are always created; loadLevel hides the ones beyond the current
        // answer length.
        for (int i = 0; i < 11; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_input_letter, null);
            answerRow.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = (TextView) view.findViewById(R.id.text);
            answerLetters.add(tv);
        }

        setupGameField((ViewGroup) findViewById(R.id.game_field));

        // Hides the dialog, empties the ad container, counts one more gameplay and loads the round
        // the application now reports as current, this time not silently.
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                roundEndDialog.setVisibility(View.INVISIBLE);
                adviewRoot.removeAllViews();
                Analytics.logEvent("Game", "Round complete", "" + TemplateApplication.instance.getCurrentRound());
                TemplateApplication.instance.setGameplaysCount(TemplateApplication.instance.getGameplaysCount() + 1);
                loadLevel(TemplateApplication.instance.getCurrentRound(), false);
                // The rate prompt appears only when the count is exactly 4. Otherwise an offer
                // prompt appears for rounds above 3 where round + 1 is a multiple of 4 (rounds 7,
                // 11, 15...), if any offer is available, using the first one.
                if (TemplateApplication.instance.getGameplaysCount() == 4) {
                    (new AlertDialog.Builder(GameActivity.this)).setTitle(getString(R.string.rate_this_game))
                            .setMessage(TemplateApplication.instance.isFreeCoinsEnabled() ? String.format(getString(R.string.if_you_like_our_game), new Object[]{TemplateApplication.instance.getRewardLimit()}) : getString(R.string.if_you_like_our_game_no_reward))
                            .setNegativeButton(getString(R.string.cancel), new RateCancelClickListener(GameActivity.this))
                            .setPositiveButton(getString(R.string.rate), new RateClickListener(GameActivity.this)).show();
                } else if (TemplateApplication.instance.getCurrentRound() > 3 && (TemplateApplication.instance.getCurrentRound() + 1) % 4 == 0 && TemplateApplication.instance.getAvailableOffers().size() > 0) {
                    final Purchasable offer = TemplateApplication.instance.getAvailableOffers().get(0);
                    (new AlertDialog.Builder(GameActivity.this)).setTitle(null)
                            .setMessage(String.format(getString(R.string.get_n_coins_for_the_installation), new Object[]{TemplateApplication.instance.getOffersLimit(), null, null}))
                            .setNegativeButton(getString(R.string.cancel), new OfferDeclineClickListener(GameActivity.this, offer))
                            .setPositiveButton(getString(R.string.install), new OfferInstallClickListener(GameActivity.this, offer
                            )).show();
                }
            }
        });

        findViewById(R.id.dialog_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.logEvent("Share Button");

                // The level number is one-based, matching levelText.
                String shareMsg = String.format(getString(R.string.i_have_reached_level), new Object[]{TemplateApplication.instance.getCurrentRound() + 1, TemplateApplication.instance.getGameTitle()}) + " https://play.google.com/store/apps/details?id=" + TemplateApplication.instance.getPackageName();

                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareMsg);

                startActivity(Intent.createChooser(shareIntent, getString(R.string.tell)));

            }
        });

        findViewById(R.id.answer_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap on the answer area undoes one placement: it scans from the end for the
                // rightmost filled, tagged slot, shows its button again and clears that slot.
                for (int i = answerLetters.size() - 1; i >= 0; i--) {
                    TextView tv = answerLetters.get(i);
                    if (tv.getText().length() > 0 && tv.getTag() instanceof Button) {
                        Button button = (Button) tv.getTag();
                        button.setVisibility(View.VISIBLE);
                        tv.setText("");
                        tv.setTag(null);
                        break;
                    }
                }
            }
        });

        soonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.logEvent("Soon Screen Vk Button");
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://community.example/word_game")));
            }
        });
        coinsText.setText(String.valueOf(TemplateApplication.instance.getCoins()));
        // The first load is silent, unlike the load triggered by the continue button.
        loadLevel(TemplateApplication.instance.getCurrentRound(), true); // starting level

    }

    public void onDestroy() {
        super.onDestroy();
        // Clears the listener only if it still points at this activity, so a newer GameActivity
        // that registered in its onStart stays hooked.
        if (TemplateApplication.instance.coinsListener == this) {
            TemplateApplication.instance.coinsListener = null;
        }
    }

    public void onStart() {
        super.onStart();
        TemplateApplication.instance.coinsListener = this;
        // A pending rate award read from prefs is consumed here: setRateAwardPending(false) runs
        // before any coins are added, and coins are granted only when free coins are enabled.
        if (TemplateApplication.instance.prefs.getBoolean("do_rate_award", false)) {
            TemplateApplication.instance.setRateAwardPending(false);
            if (TemplateApplication.instance.isFreeCoinsEnabled()) {
                TemplateApplication.instance.addCoins(TemplateApplication.instance.getRewardLimit());
            }
        }
    }

    public void onStop() {
        super.onStop();
    }

}
