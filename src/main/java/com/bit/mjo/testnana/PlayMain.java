/*
 * Runs one two-player spin match against the opponent named in the launching intent, coordinating
 * both devices only through Firebase Realtime Database nodes that are polled every two seconds.
 * After a network check, onStart posts a request under PlayReq and polls Playing/<myName>/con;
 * once that is true, startgame polls the a and b fields to learn who spins first. The spinning
 * player's STOP press, or a 30-second auto-stop, draws a random result in play. calpoints then
 * writes the opponent's win flag as the opposite outcome and moves points under AdsEarnT, keyed by
 * the two mobile numbers. The waiting player's playerplay poll picks up that flag, shows the
 * result and returns the turn through checkpt. Turns alternate this way until a balance drops
 * below 2, and leaving by back or pause deletes both players' nodes.
 */
package com.bit.mjo.testnana;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayMain extends AppCompatActivity {
    private TextView namea, nameb, displaybrd, myPoints, otherPoints;
    private Button startspin, stopspin;

    /**
     * Each HandlerN reposts its runN every two seconds, and onPause and onBackPressed remove all
     * four pairs.
     */
    private Handler handler,handler2,handler3,handler4; private Runnable runnable,run2,run3,run4;
    private DatabaseReference mDatabaseReq,mDatabaseP,mData;private ProgressDialog mProgress;
    /**
     * mob and omob are the keys of the two players' money under AdsEarnT; the four OnWin/OnLoss
     * strings cache the balances read at the start of a round.
     */
    String mob, otherMoneyOnLoss, myMoneyOnLoss, myMoneyOnWin, otherMoneyOnWin;
    /**
     * The four *Read flags make calpoints read each balance only once per round, and checkpt
     * clears them. over is set by the request timeout, connected by the con poll, resultShown ends
     * the playerplay poll, and overspin marks the current round as stopped.
     */
    Boolean con=false, start=false; private String playerA=null,playerB=null, otherName=null, myName=null, omob=null; Boolean myMoneyOnWinRead = false,otherMoneyOnWinRead=false,otherMoneyOnLossRead=false,myMoneyOnLossRead=false, over=false; Boolean req=null,connected=false, overspin = false; Boolean resultShown = false; private CountDownTimer spinTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_main);

        // getExtras() is null when the activity is launched without extras, and the resulting
        // exception falls through to the default; onStart treats "f" as "no opponent".
        try{
            otherName = getIntent().getExtras().getString("pid");
        }
        catch (Exception e){
            otherName="f";
        }
        try{
            omob= getIntent().getExtras().getString("omob");
        }
        catch (Exception e){
            omob= null;
        }
        // This default is replaced in onStart by the stored player name.
        try{
            myName = getIntent().getExtras().getString("me");
        }
        catch (Exception e){
            myName="g";
        }
        // getBoolean already gives false for a missing key, so the catch only covers a missing
        // bundle. req true means this device sent the request and therefore runs the 18-second
        // timeout.
        try{
            req = getIntent().getExtras().getBoolean("req");
        }
        catch(Exception e){
            req=false;
        }

        // PlayReq holds pending requests, AdsEarnT holds each account's money as a string keyed by
        // mobile number, and Playing holds per-player match state (con, a, b, win) keyed by player
        // name.
        mDatabaseReq= FirebaseDatabase.getInstance().getReference().child("PlayReq");
        mDatabaseP= FirebaseDatabase.getInstance().getReference().child("AdsEarnT");
        mData= FirebaseDatabase.getInstance().getReference().child("Playing");
        mProgress=new ProgressDialog(this);
        displaybrd = findViewById(R.id.displybr);
        namea = findViewById(R.id.namea);
        nameb = findViewById(R.id.nameb);
        startspin = findViewById(R.id.strt);
        stopspin = findViewById(R.id.stp);
        // Both buttons start disabled; only startgame or checkpt enables START, and only on this
        // player's turn.
        startspin.setEnabled(false);
        stopspin.setEnabled(false);

        myPoints = findViewById(R.id.pta); otherPoints = findViewById(R.id.ptb);

        namea.setText("Your Points");

        nameb.setText(otherName+"\'s Points");

        startspin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // START hands control to STOP and arms the 30-second limit; START stays disabled
                // until the next turn.
                stopspin.setEnabled(true); startspin.setEnabled(false);
                chkspntime();
                displaybrd.setText("Spinning...");
            }
        });
        stopspin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaybrd.setText("Stopped!");
                stopspin.setEnabled(false);
                // Marking the round stopped and cancelling the timer keeps the auto-stop in
                // chkspntime from calling play a second time for this round.
                overspin=true;
                spinTimer.cancel();
                play();
            }
        });

    }

    /**
     * Counts down 30 seconds with one-second ticks that do nothing. If it finishes before STOP is
     * pressed, it repeats STOP's steps, so a round always ends in play.
     */
    private void chkspntime() {
        overspin=false;
        spinTimer = new CountDownTimer(1000*30,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(!overspin) {
                    Toast.makeText(PlayMain.this, "Times Up! Auto pressed the STOP SPIN button!", Toast.LENGTH_SHORT).show();
                    displaybrd.setText("Stopped!");
                    stopspin.setEnabled(false);
                    overspin=true;
                    play();
                }
                else overspin=false;
            }
        }.start();
    }


    /**
     * nextInt(6) yields 0 to 5. Values 0, 2 and 3 win and 1, 4 and 5 lose, which gives a 3-in-6
     * chance; for example, r = 4 leads to calpoints(false).
     */
    private void play() {
      Random random = new Random();
      int r = random.nextInt(6);
      switch (r){
          case 0: case 2: case 3: calpoints(true); break;
          default: calpoints(false); break;
      }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stored player name replaces the intent's "me" value, and the stored mobile number is
        // read here. Both are keys in every later database path, so they must already have been
        // saved through SharedPreManager.
        myName= SharedPreManager.getInstance(this).getpname();
        mob= SharedPreManager.getInstance(this).getmobno();

        ConnectivityManager conm= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni= conm.getActiveNetworkInfo();
        // Without a connected active network the method only shows a toast; nothing is polled and
        // the buttons stay disabled.
        if(ni!=null&&ni.isConnected()){


            // CLEAR_TOP returns to an existing HomePage instance instead of stacking a new one.
            if(otherName==null||otherName.equals("f")){
                Toast.makeText(this, "Ops..! An Error occured. Plz try again", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PlayMain.this, HomePage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else{

                mProgress.setMessage("Waiting for the player's response...");
                mProgress.setCanceledOnTouchOutside(false);
                // The dialog cannot be dismissed, so the player stays blocked while con is polled.
                mProgress.setCancelable(false);

                mProgress.show();

                // onPause and onBackPressed delete this request entry again.
                mDatabaseReq.child(myName).child("oname").setValue(myName);


                // Only the requesting device arms the 18-second timeout.
                if (req!=null&&req)
                    checkreq();

                // Both mobile numbers are needed as AdsEarnT keys for every point read and write.
                if(mob == null || omob == null){
                    onBackPressed();
                }

                handler4= new Handler();
                // Polls this player's con flag until it is true, then starts the game and stops
                // polling. If checkreq sets over first, the next run stops reposting and leaves
                // the match.
                handler4.post(run4 = new Runnable() {
                    @Override
                    public void run() {
                        if (!over) {


                            mData.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    Boolean con = (Boolean) dataSnapshot.child(myName).child("con").getValue();

                                    if (con != null && con) {

                                        startgame(myName);
                                        mProgress.dismiss();
                                        Toast.makeText(PlayMain.this, "Connected!", Toast.LENGTH_SHORT).show();
                                        // Removing the pending repost stops the poll. Setting
                                        // connected also stops checkreq's timeout toast.
                                        handler4.removeCallbacks(run4);
                                        connected=true;
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            // The reply arrives asynchronously, so this repost does not wait for
                            // it.
                            handler4.postDelayed(this, 2000);
                        } else onBackPressed();
                    }
                });
            }

        }
        else{
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After 18 seconds sets over, which only matters while run4 is still polling; the toast
     * appears only if no connection was made.
     */
    private void checkreq() {
        new CountDownTimer(1000*18,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                over = true;
                if (!connected)
                Toast.makeText(PlayMain.this, "Times Up! "+ otherName+" didn't responded at your Request", Toast.LENGTH_SHORT).show();

            }
        }.start();
    }


    private void chkcon(){
        Timer timer= new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkconn();
            }


        },1000*5);
    }

    private void checkconn() {
        handler= new Handler();
        handler.post(runnable= new Runnable() {
            @Override
            public void run() {
                mData.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(!dataSnapshot.hasChild(otherName)){
                            handler.removeCallbacks(runnable);
                            onBackPressed();
                            Toast.makeText(PlayMain.this, otherName+" Left the Game", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                handler.postDelayed(this,1000*2);
            }
        });
    }

    private void checkpt() {
        mDatabaseP.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Balances are stored as strings and parsed here, so both AdsEarnT entries must
                // exist and hold numbers.
                String p = (String) dataSnapshot.child(mob).child("money").getValue();
                String o = (String) dataSnapshot.child(omob).child("money").getValue();
                float pf, of;
                pf = Float.valueOf(p);
                of = Float.valueOf(o);
                // Example: a balance of 1.5 ends the game, while 2.0 allows another round, enough
                // to cover the 2.0 that a loss deducts.
                if (pf < 2 || of < 2) {
                    mProgress.dismiss();

                   AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayMain.this);
                   alertDialog.setMessage("Game Cannot Continue. Due to Low Points(less than 2) on your account or the other Player\'s account" +
                           "You can Earn Points via Earn Live section or Can send us a Point Addition Request!")
                           .setCancelable(false)
                           .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // OK leaves through onBackPressed, which clears both players'
                                    // nodes.
                                    onBackPressed();
                               }
                           });
                   AlertDialog alert = alertDialog.create();
                   alert.setCanceledOnTouchOutside(false);
                   alert.setTitle("Ops..!");
                   alert.show();
                } else {
                    mProgress.dismiss();
                    // Clearing this player's win flag makes the next playerplay poll wait for a
                    // fresh result instead of re-reading this one. Resetting the read flags lets
                    // calpoints read current balances next round.
                    mData.child(myName).child("win").removeValue();
                    myMoneyOnWinRead =false;otherMoneyOnWinRead =false;otherMoneyOnLossRead =false;myMoneyOnLossRead =false; resultShown=false;
                    startspin.setEnabled(true);
                    displaybrd.setText("Your Chance! Press START SPIN");
                    Toast.makeText(PlayMain.this, "Press the Start spin button!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Polls a and b under this player's node every two seconds until both exist; a names the
     * player who spins first. If that is this player, START is enabled; otherwise it waits through
     * playerplay.
     */
    private void startgame(final String myName) {
     mProgress.setMessage("Get Ready...");
     mProgress.setCanceledOnTouchOutside(false);
     mProgress.setCancelable(false);

     mProgress.show();

        handler2= new Handler();
        handler2.post(run2= new Runnable() {
            @Override
            public void run() {
                mData.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        playerA = (String) dataSnapshot.child(myName).child("a").getValue();
                        playerB = (String) dataSnapshot.child(myName).child("b").getValue();


                        if(playerA!=null&&playerB!=null) {
                            handler2.removeCallbacks(run2);
                            displaybrd.setText("Let\'s Play!,"+playerA+"\'s chance");

                            // Example: with a = "x" and myName = "x", this device spins first.
                            if (playerA.equals(myName)) {

                                mProgress.dismiss();
                                startspin.setEnabled(true);
                                Toast.makeText(PlayMain.this, "press the START SPIN button!", Toast.LENGTH_SHORT).show();
                              }

                            else {
                                startspin.setEnabled(false);
                                displaybrd.setText("Plz wait.."+otherName+" is Playing!");
                                playerplay();
                            }

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                handler2.postDelayed(this, 1000 * 2);
            }
        });
    }


    /**
     * Polls Playing/<myName>/win every two seconds. The opponent's calpoints writes this flag as
     * the opposite of its own result, so true means this player won. Once the flag appears, it
     * shows the result, displays both balances, sets resultShown and hands the turn back through
     * checkpt.
     */
    private void playerplay() {

        handler3 = new Handler();
        handler3.post(run3=new Runnable() {
            @Override
            public void run() {
                // Closes the progress dialog left open by startgame or calpoints.
                mProgress.dismiss();
                // Once resultShown is true, a run neither reads nor reposts, so the poll ends here
                // as well.
                if(!resultShown) {
                    mData.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // null means the opponent has not finished spinning yet, so polling
                            // continues.
                            Boolean wins =(Boolean) dataSnapshot.child(myName).child("win").getValue();

                            if (wins!=null) {
                                if (wins) {

                                    displaybrd.setText("Hurrey..You won!");
                                    Toast.makeText(PlayMain.this, "Congrats..!", Toast.LENGTH_SHORT).show();
                                    mDatabaseP.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            // Only displays the balances, since the opponent's
                                            // device has already written them.
                                            String pts = (String) dataSnapshot.child(mob).child("money").getValue();
                                            String opts = (String) dataSnapshot.child(omob).child("money").getValue();

                                            myPoints.setText(pts);
                                            otherPoints.setText(opts);

                                            handler3.removeCallbacks(run3);
                                            resultShown=true;
                                            checkpt();

                                       }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });


                                } else {

                                    displaybrd.setText("Ops..You Lost!");
                                    Toast.makeText(PlayMain.this, "Ops..Better Luck Next Time!", Toast.LENGTH_SHORT).show();
                                    mDatabaseP.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            String pts = (String) dataSnapshot.child(mob).child("money").getValue();
                                            String opts = (String) dataSnapshot.child(omob).child("money").getValue();


                                            myPoints.setText(pts);
                                            otherPoints.setText(opts);

                                            handler3.removeCallbacks(run3);

                                            resultShown=true;
                                            checkpt();

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                }
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                    handler3.postDelayed(this, 1000 * 2);
                }
            }

        });
    }

    /**
     * After this device's spin, shows the new balances, locks both buttons and starts playerplay
     * to wait for the opponent's turn.
     */
    private void showpoints(String pts, String opts,String b) {
        displaybrd.setText(otherName+" is Playing..Plz wait!");
        Toast.makeText(this, otherName+"\'s chance!", Toast.LENGTH_SHORT).show();
       mProgress.dismiss();

        myPoints.setText(pts);
        otherPoints.setText(opts);

        startspin.setEnabled(false);
        stopspin.setEnabled(false);
        playerplay();
    }

    /**
     * Writes the opponent's win flag as the opposite of this result, then reads both balances and
     * writes the winner +1.5 and the loser −2.0. Example: with both balances "10.0", a win writes
     * "11.5" for this player and "8.0" for the opponent.
     */
    private void calpoints(final Boolean win) {
        final String a = SharedPreManager.getInstance(getApplicationContext()).getpname();

        mProgress.setMessage("Adding/Subtracting Points..");
        mProgress.setCanceledOnTouchOutside(false);

        mProgress.setCancelable(false);
        mProgress.show();

        if(win){
            // The opponent's playerplay reads this false as a loss.
            mData.child(otherName).child("win").setValue(false);
            Toast.makeText(this, "Congrats..!", Toast.LENGTH_SHORT).show();
            displaybrd.setText("Hurrey..You won!");


          mDatabaseP.addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                  // Only the first read of the round is kept, and checkpt resets the flag. A
                  // repeat callback in the same round therefore recomputes from the same starting
                  // balance instead of adding twice.
                  if(!myMoneyOnWinRead) {
                      myMoneyOnWin = (String) dataSnapshot.child(mob).child("money").getValue();
                      myMoneyOnWinRead=true;
                  }
                  // A float plus the double 1.5 gives a double, so "10.0" becomes "11.5".
                  String pts = String.valueOf(Float.valueOf(myMoneyOnWin) + 1.5);
                  mDatabaseP.child(mob).child("money").setValue(pts);

                  if(!otherMoneyOnWinRead){
                      otherMoneyOnWin = (String) dataSnapshot.child(omob).child("money").getValue();
                      otherMoneyOnWinRead= true;
                  }
                  // The float result is widened to double before conversion, so "10.0" becomes
                  // "8.0".
                  String opts = String.valueOf((double) (Float.valueOf(otherMoneyOnWin) - 2.0F));
                  mDatabaseP.child(omob).child("money").setValue(opts);

                  showpoints(pts, opts,a);


              }

              @Override
              public void onCancelled(@NonNull DatabaseError databaseError) {

              }
          });



        }
        else {
            // In the loss branch the opponent reads true as a win; here the opponent gets +1.5 and
            // this player −2.0, so "5.0" becomes "3.0".
            mData.child(otherName).child("win").setValue(true);
            Toast.makeText(this, "Ops..Better luck Next Time!", Toast.LENGTH_SHORT).show();
            displaybrd.setText("Ops..You Lost!");

            mDatabaseP.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(!otherMoneyOnLossRead) {
                        otherMoneyOnLoss = (String) dataSnapshot.child(omob).child("money").getValue();
                        otherMoneyOnLossRead = true;
                    }
                    String opts = String.valueOf(Float.valueOf(otherMoneyOnLoss) + 1.5);
                    mDatabaseP.child(omob).child("money").setValue(opts);

                    if(!myMoneyOnLossRead){
                        myMoneyOnLoss = (String) dataSnapshot.child(mob).child("money").getValue();
                        myMoneyOnLossRead=true;
                    }
                    String pts = String.valueOf((double) (Float.valueOf(myMoneyOnLoss) - 2.0F));
                    mDatabaseP.child(mob).child("money").setValue(pts);

                    // The turn then passes to the opponent, as in the win branch.
                    showpoints(pts, opts,otherName);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }
    }

    /**
     * Leaving the foreground ends the match. It stops every poll, deletes both players' request
     * and Playing nodes so the opponent's reads find nothing, and opens HomePage.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(handler!=null)
            handler.removeCallbacks(runnable);

        if(handler4!=null)
            handler4.removeCallbacks(run4);
        if(handler3!=null)
            handler3.removeCallbacks(run3);
        if(handler2!=null)
            handler2.removeCallbacks(run2);
        mDatabaseReq.child(myName).removeValue();
        mDatabaseReq.child(otherName).removeValue();
        mData.child(myName).removeValue();
        mData.child(otherName).removeValue();

        Toast.makeText(this, "You Left the Game!", Toast.LENGTH_LONG).show();
        Intent in= new Intent(getApplicationContext(),HomePage.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);


    }



    /**
     * super finishes the activity first; the same cleanup as onPause follows. The request timeout,
     * the low-points dialog and the missing-number check also leave through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();


        if(handler!=null)
            handler.removeCallbacks(runnable);

        if(handler4!=null)
            handler4.removeCallbacks(run4);
        if(handler3!=null)
            handler3.removeCallbacks(run3);
        if(handler2!=null)
            handler2.removeCallbacks(run2);

        mDatabaseReq.child(myName).removeValue(); mDatabaseReq.child(otherName).removeValue();
        mData.child(myName).removeValue();
       mData.child(otherName).removeValue();
        Toast.makeText(this, "You Left the Game!", Toast.LENGTH_LONG).show();
        Intent in= new Intent(getApplicationContext(),HomePage.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }

    /**
     * Cancelling the countdown stops its onFinish from calling play after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(spinTimer!=null)
            spinTimer.cancel();
    }

}
