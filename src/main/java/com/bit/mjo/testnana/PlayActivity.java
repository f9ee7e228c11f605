/*
 * Registers a unique player name, checks that the stored mobile number has at least 2 points under
 * AdsEarnT, then lists the online players and links two of them through the database. onCreate
 * builds the references and the list query. onStart then either shows the rules and name prompt,
 * shows a toast about the missing number, or calls points(). points() in turn starts online(),
 * which writes this player's presence every 3 seconds, and searchreq(), which checks PlayReq every
 * 2 seconds for an incoming request. Tapping a row writes a request under PlayReq and Playing and
 * opens PlayMain. The flags nameSaved, requestSent and started are shared by the callbacks, and
 * the handler loops are stopped in onPause and onBackPressed.
 */
package com.bit.mjo.testnana;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PlayActivity extends AppCompatActivity {
    private ProgressDialog mProgress;
    /**
     * Root "Online": its children are minute stamps (yyMMddHHmm), and each stamp holds one node
     * per player name with name, mob and time.
     */
    private DatabaseReference mDatabase;
    /**
     * Root "PNames": every registered name is a child key, and that key is what the uniqueness
     * check in entername looks for.
     */
    private DatabaseReference mDatabasePName;
    /**
     * Root "AdsEarnT", keyed by mobile number; points() reads the "money" string below it.
     */
    private DatabaseReference mDatabaseP;
    /**
     * Root "PlayReq", keyed by the name of the player being asked; oname and mob hold the sender's
     * name and number.
     */
    private DatabaseReference mDatabaseReq;
    /**
     * Root "Playing", keyed by player name; holds the flag con and the pair a (requester) and b
     * (accepter).
     */
    private DatabaseReference mData;
    /**
     * Built once in onCreate for the minute bucket current at that moment. Later onStart calls
     * reuse it, so the list does not move on to later buckets until the activity is created again.
     */
    private Query mquery;
    /**
     * Read again on every onStart; used for the balance lookup, the presence node and outgoing
     * requests. It can be null, in which case points() is never reached.
     */
    private String mob;
    /**
     * The minute bucket that online() last wrote into; onBackPressed uses it to delete this
     * player's presence node. It stays null until the first tick that finds a connection.
     */
    private String date;
    /**
     * Set before the name write finishes. Once true, the "name taken" branch in entername no
     * longer runs for this activity instance.
     */
    Boolean nameSaved = false;
    /**
     * Once true, the "already playing" toast in the row click handler is no longer shown for this
     * activity instance.
     */
    Boolean requestSent = false;
    /**
     * Set only after this player's own outgoing request has been written; onBackPressed removes
     * the PlayReq, Playing and Online entries only when it is true.
     */
    Boolean started = false;

    //Recyclerview
    private RecyclerView mPlayerList;
    /**
     * Hidden when the adapter binds its first row, so it stays visible while the bucket is empty.
     */
    private ProgressBar progress;

    //Handler
    private Handler myhandler;
    /**
     * Presence loop body; it posts itself again every 3000 ms until removed in onPause or
     * onBackPressed.
     */
    private Runnable myrun;

    private Handler myhandler1;
    private Runnable myrun1;

    /**
     * Request-polling handler and runnable created by searchreq; the loop stops once a request is
     * found, or in onPause or onBackPressed.
     */
    private Handler handler1;
    private Runnable run1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);


        //create a reference
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Online");
        mDatabasePName = FirebaseDatabase.getInstance().getReference().child("PNames");
        // Keeps PNames cached locally so the single-value read in entername can use the synced
        // copy.
        mDatabasePName.keepSynced(true);
        mDatabaseP = FirebaseDatabase.getInstance().getReference().child("AdsEarnT");
        mDatabaseReq = FirebaseDatabase.getInstance().getReference().child("PlayReq");
        mData = FirebaseDatabase.getInstance().getReference().child("Playing");

        mProgress = new ProgressDialog(this);

        // Initialize the RecyclerView to display the list of online players

        mPlayerList = findViewById(R.id.Blog_List);

        mPlayerList.setHasFixedSize(true);
        progress = findViewById(R.id.progressBar3);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts the last item of the ascending "time" query, the
        // most recent heartbeat, at the top of the screen.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        mPlayerList.setLayoutManager(linearLayoutManager);


        // Ten digits: two each for year, month, day, hour and minute. A player whose heartbeats
        // land only in a later minute bucket does not appear in this list.
        String finaldate = new SimpleDateFormat("yyMMddHHmm").format(Calendar.getInstance().getTime());
        mquery = mDatabase.child(finaldate).orderByChild("time");
    }


    /**
     * Prompts for a display name and re-prompts after every invalid, edited or taken name. Save
     * does a one-time read of PNames; if the name is free, it writes PNames/<name>/n, stores the
     * name with SharedPreManager and runs onStart again.
     */
    private void entername (){

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.promptname, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                final String pname = userInput.getText().toString().trim();
                                // Trims first, so "  Sam " becomes "Sam" and is accepted. Rejects
                                // an empty name or one containing . # $ [ or ], characters that
                                // cannot appear in a database key; for example "a.b" fails and the
                                // prompt reopens.
                                if (!TextUtils.isEmpty(pname) && !pname.matches(".*[.#$\\[\\]].*")) {
                                    dialog.dismiss();
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(PlayActivity.this);
                                    builder1.setMessage(pname + " is the name that will " +
                                            "be visible to other players while playing this game. Do" +
                                            " you want to save it or edit it? (once saved it cannot be changed later)")
                                            .setCancelable(false)
                                            .setPositiveButton("save", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog1, int id) {
                                                    dialog1.dismiss();
                                                    mProgress.setMessage("Please wait...");
                                                    mProgress.setCanceledOnTouchOutside(false);
                                                    mProgress.show();
                                                    mDatabasePName.addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            // Uniqueness test: the name must not already exist
                                                            // as a child key of PNames.
                                                            if (!dataSnapshot.hasChild(pname)) {
                                                                nameSaved=true;
                                                                mDatabasePName.child(pname).child("n").setValue(pname).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            // The name is stored locally only after the server
                                                                            // write reports success, so the local name and the
                                                                            // PNames key stay matched.
                                                                            SharedPreManager.getInstance(getApplicationContext()).storepname(pname);
                                                                            Toast.makeText(PlayActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                                                            mProgress.dismiss();
                                                                            // Running onStart again with a name now stored moves
                                                                            // the flow on to the mobile-number check and
                                                                            // points().
                                                                            onStart();
                                                                        }
                                                                    }
                                                                });
                                                            } else if (!nameSaved){
                                                                Toast.makeText(PlayActivity.this, "THIS NAME IS ALREADY TAKEN " +
                                                                        "BY OTHER USER! PLZ CHANGE YOUR NAME", Toast.LENGTH_LONG).show();
                                                                mProgress.dismiss();
                                                                // Opens the prompt again so the user can pick a
                                                                // different name.
                                                                entername();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton("Edit",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog1,int id) {
                                                    // Closes the outer name-entry dialog captured from
                                                    // the enclosing click. The confirmation dialog
                                                    // itself closes through its own button.
                                                    dialog.dismiss();
                                                    entername();
                                                }
                                            });
                                    AlertDialog alert1 = builder1.create();
                                    alert1.setCanceledOnTouchOutside(false);
                                    alert1.setTitle("Player's Name!");
                                    alert1.show();

                                } else {
                                    Toast.makeText(PlayActivity.this, "Enter Valid Name.", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                    entername();
                                }
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Both values come from SharedPreManager. A null name starts the rules and name flow, a
        // null number only shows a toast, and anything else goes to the points check.
        final String pname = SharedPreManager.getInstance(PlayActivity.this).getpname();
        mob = SharedPreManager.getInstance(PlayActivity.this).getmobno();
        if (pname==null){
            rules();
        } else if (mob==null) {
            // Presence and request polling are not started on this path, but the adapter below is
            // still bound so the list is shown.
            Toast.makeText(getApplicationContext(),"You need to Enter Your WhatsApp Nu. to Play & Earn!",Toast.LENGTH_LONG).show();
        } else {
            // Start the progress Dialog when the task starts
            mProgress.setMessage("Loading...");
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
            points(pname);
        }

        // A new adapter is built on every onStart, binding Play rows from play_row to the
        // minute-bucket query held in mquery.
        FirebaseRecyclerAdapter<Play, PlayerViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Play, PlayerViewHolder>(
                Play.class,
                R.layout.play_row,
                PlayerViewHolder.class,
                mquery
        ) {
            @Override
            protected void populateViewHolder(final PlayerViewHolder viewholder, final Play model, int position) {
                viewholder.setPName(model.getName());
                viewholder.setMob(model.getMob());
                progress.setVisibility(View.GONE);

                viewholder.mview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.setMessage("Connecting...");
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();

                        // Read again at click time, because the name may have been saved after
                        // this row was bound.
                        final String pname = SharedPreManager.getInstance(PlayActivity.this.getApplicationContext()).getpname();
                        final String name = model.getName();
                        final String omob = model.getMob();
                        if (pname != null) {
                            // Tapping one's own row is refused with a toast.
                            if (!pname.equals(name)) {
                                // One read of all of PlayReq; a target that already has a request
                                // key is reported as busy.
                                mDatabaseReq.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (!dataSnapshot.hasChild(name)) {
                                            requestSent = true;
                                            // Writes oname and mob first; only the completion of
                                            // the later con write is awaited before moving on.
                                            mDatabaseReq.child(name).child("oname").setValue(pname);
                                            mDatabaseReq.child(name).child("mob").setValue(mob);
                                            mData.child(name).child("con").setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    if (task.isSuccessful()){
                                                        mProgress.dismiss();
                                                        started = true;
                                                        Toast.makeText(PlayActivity.this, "Play request Sent!", Toast.LENGTH_LONG).show();
                                                        Intent intent = new Intent(PlayActivity.this, PlayMain.class);
                                                        // Extras for PlayMain: pid is the target's name, me
                                                        // is this player, req=true marks the sender side,
                                                        // and omob is the target's number.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("pid", model.getName());
                                                        intent.putExtra("me", pname);
                                                        intent.putExtra("req", true);
                                                        intent.putExtra("omob",omob);
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(PlayActivity.this, "Ops..An Error occured! Plz Try Again!", Toast.LENGTH_LONG).show();
                                                        mProgress.dismiss();
                                                        // On a failed con write the user is sent to HomePage
                                                        // instead of PlayMain.
                                                        Intent intent = new Intent(PlayActivity.this, HomePage.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        } else if (!requestSent) {
                                            mProgress.dismiss();
                                            Toast.makeText(PlayActivity.this, name + " is already Playing or has a pending Play Request! Find another Player", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }else {
                                mProgress.dismiss();
                                Toast.makeText(PlayActivity.this, "Ops..! This is Me. You can't play with yourself", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            mProgress.dismiss();
                            Toast.makeText(PlayActivity.this, "Enter Your Name to Play!", Toast.LENGTH_SHORT).show();
                            entername();
                        }
                    }
                });
            }
        };


        mPlayerList.setAdapter(firebaseRecyclerAdapter);
        // Clearing the recycled pool drops holders from the previous adapter, since a new adapter
        // is set on every onStart.
        mPlayerList.getRecycledViewPool().clear();
        firebaseRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the balance before going online. It does one read of all of AdsEarnT, takes
     * <mob>/money, and either shows the low-points dialog or starts presence and request polling.
     */
    private void points(final String pname){
        mDatabaseP.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String money = (String) dataSnapshot.child(mob).child("money").getValue();
                // A missing value counts as 0. For example, "1.5" gives 1.5, which is below 2.0
                // and shows the dialog, while "2" gives 2.0 and passes. A non-numeric string makes
                // Float.valueOf throw a NumberFormatException.
                float mnf = money == null ? 0 : Float.valueOf(money);
                if(2.0>mnf){
                    mProgress.dismiss();
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(PlayActivity.this);
                    builder1.setMessage("Sorry! " +pname+" you are not eligible to play this Game. Your Points should be atleast 2. Kindly request for addition of Points on your account. Press the REQUEST option below & wait for whatsapp" +
                            "to open then click on send, to send the points request to the admin.")
                            .setCancelable(false)
                            .setPositiveButton("request", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    String url = "https://wa.me/+910000000000/?text=Points Addition Request! +a+"+" (Please press the send button to request for points)";
                                    // Opens the link with ACTION_VIEW, leaving the choice of app
                                    // to the system; the toast asks the user to choose WhatsApp.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                    Toast.makeText(PlayActivity.this,"Open with whatsapp",Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(PlayActivity.this, HomePage.class);
                                    // NEW_TASK together with CLEAR_TASK leaves HomePage as the
                                    // only activity in a fresh task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog alert = builder1.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.setTitle("Ops..Low Points!");
                    alert.show();

                } else {
                    mProgress.dismiss();
                    // Presence starts before request polling; both loops then run until they are
                    // removed.
                    online();
                    searchreq(pname);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Rules dialog for a player with no stored name. "play" leads to entername; "cancel" only
     * shows a toast and leaves the list on screen without a name.
     */
    private void rules() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Welcome! Let's Play is an interesting concept to Play & Earn " +
                "Real cash. Here First of all You will be asked to enter your nick name &" +
                " Mob No(if not entered in past). Once entered you will be visible to all the " +
                "other players who are online at the same time & you can also view them. The online" +
                " player's list automatically keeps on refreshing after 30 seconds. As long as you stay on this page," +
                " you are set as online. To send a play request to any user just click on their names & the play request will be sent(you can only play with 1 player at a time)" +
                " & you will be redirected to the Battle Arena Page. Once the user accepts your request you both will get connected! & First chance will be given to the one who sent the play request. " +
                "You will see the START SPIN button enabled. Press it and then press the STOP SPIN button within 25 seconds. If the spin comes to your favour, you win 1.5 points and the other player losses his/her 2 points & vice-versa. " +
                "Minimum points required to play is 2. You can Earn unlimited Points & can Redeem them for Real cash. These points are the same wallet amount as you can see in your Earn Live section. Any changes in these points will affet your Earn Live's wallet amount equally. " +
                "You can alse Request us to Add Points to your Account by pressing the top right menu option. Note: Any Voilation of our Rules will result into direct accounr suspension. For any help do contact us by swiping the menu button in the top left at the Home Page.")
                .setCancelable(false)
                .setPositiveButton("play", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        entername();
                    }
                })
                .setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        Toast.makeText(PlayActivity.this, "Without Entering your Name, You can't Play this Game!", Toast.LENGTH_LONG).show();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setTitle("How to Play!");
        alert.show();
    }

    /**
     * Presence heartbeat. It runs at once and then every 3000 ms, each time checking connectivity
     * and writing name, mob and time under the current minute bucket. Only the completion of the
     * time write dismisses the progress dialog.
     */
    private void online(){
        // Start the progress Dialog when the task starts
        mProgress.setMessage("Listing Online Players...");
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();

        myhandler = new Handler();
        myhandler.post(myrun = new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm =
                        (ConnectivityManager)PlayActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network counts as offline; on that tick nothing is written and
                // only a toast is shown.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected){
                    // Read again on every tick; callers reach online() only after onStart has
                    // found a stored name.
                    String pname = SharedPreManager.getInstance(PlayActivity.this).getpname();
                    SimpleDateFormat dmy = new SimpleDateFormat("yyMMddHHmm");
                    SimpleDateFormat thours = new SimpleDateFormat("yyMMddHHmmss");
                    Calendar cal2 = Calendar.getInstance();
                    // Both stamps come from the same Calendar reading, so the seconds stamp always
                    // begins with the minute bucket, e.g. bucket digits followed by "07" for
                    // second 7.
                    final String finaldate = dmy.format(cal2.getTime());
                    String time = thours.format(cal2.getTime());
                    date=finaldate;
                    // When the minute rolls over, the next tick creates a new node in the new
                    // bucket and leaves the old node in place; date always follows the latest
                    // bucket.
                    DatabaseReference Online = mDatabase.child(finaldate).child(pname);
                    Online.child("name").setValue(pname);
                    Online.child("mob").setValue(mob);
                    Online.child("time").setValue(time).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            mProgress.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(PlayActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                }
                // Re-posts on every tick, whether or not a connection was found.
                myhandler.postDelayed(this, 3000);
            }
        });
    }

    /**
     * Row holder that keeps the inflated root view; each setter looks up its TextView on every
     * call.
     */
    public static class PlayerViewHolder extends RecyclerView.ViewHolder{
        View mview;

        public PlayerViewHolder(View itemView){
            super(itemView);
            mview = itemView;
        }

        public void setPName(String title){
            TextView post_title = mview.findViewById(R.id.comment_title);
            post_title.setText(title);
        }

        public void setMob(String mob){
            TextView post_mob = mview.findViewById(R.id.comment_mob);
            post_mob.setText(mob);
        }
    }

    /**
     * Shown when searchreq finds a request addressed to this player. Accept writes the pairing and
     * opens PlayMain; reject deletes the request data. A timer closes the dialog after 16 seconds
     * without changing any data.
     */
    private void acceptreq(final String oname, final String pname, final String umob) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(oname+" has sent you Play Request! Do you want to Accept or Reject?")
                .setCancelable(false)
                .setPositiveButton("accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mProgress.setMessage("Connecting with "+oname+"...");
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();

                        // Both players' Playing nodes get a = requester and b = accepter. Then the
                        // requester's con is set to true, and only the completion of that write
                        // opens PlayMain.
                        mData.child(pname).child("a").setValue(oname);
                        mData.child(pname).child("b").setValue(pname);
                        mData.child(oname).child("a").setValue(oname);
                        mData.child(oname).child("b").setValue(pname);
                        mData.child(oname).child("con").setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()){
                                    mProgress.dismiss();
                                    Intent intent = new Intent(PlayActivity.this, PlayMain.class);
                                    // Unlike the sender path, no "me" or "req" extra is added
                                    // here.
                                    intent.putExtra("pid", oname);
                                    intent.putExtra("omob", umob);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("reject",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        // Reject deletes this player's PlayReq and Playing nodes and the
                        // requester's PlayReq node.
                        mDatabaseReq.child(pname).removeValue();
                        mData.child(pname).removeValue();
                        mDatabaseReq.child(oname).removeValue();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setTitle("Play Request!");
        alert.show();

        // Close the request dialog automatically after 16 seconds
        CountDownTimer countDownTimer = new CountDownTimer(16000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {


            }
            @Override
            public void onFinish() {
                alert.dismiss();
            }
        };
        countDownTimer.start();
    }

    private void checkreqacc() {
        CountDownTimer countDownTimer = new CountDownTimer(16000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the help, refresh and points-request items handled below.
        getMenuInflater().inflate(R.menu.menuplay, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            rulesn();
        }
        if (item.getItemId() == R.id.action_refresh) {
            // With the default launch mode, CLEAR_TOP finishes this instance and creates a new
            // one, so onCreate recomputes the minute bucket and the list query.
            Intent intent = new Intent(PlayActivity.this, PlayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.action_req) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("You can send us the Request to Add points to your Account so that you can Play & Earn. Press the REQUEST option and you will be" +
                    " redirected to whatsApp, press the send button for the auto typed text & you will soonreceive your Points.")
                    .setCancelable(true)
                    .setPositiveButton("request", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            String url = "https://wa.me/+910000000000/?text=Points Addition Request! +a+"+" (Please press the send button to request for points)";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            Toast.makeText(PlayActivity.this,"Open with whatsapp",Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert1 = builder1.create();
            alert1.setCanceledOnTouchOutside(false);
            alert1.setTitle("Request Points!");
            alert1.show();
        }
        // The three item ids are checked in turn and none returns early, so every selection also
        // goes through the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same rules text as rules(), but with a single "ok" button and no name prompt; opened from
     * the help menu item.
     */
    private void rulesn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Welcome! Let's Play is an interesting concept to Play & Earn " +
                "Real cash. Here First of all You will be asked to enter your nick name &" +
                " Mob No(if not entered in past). Once entered you will be visible to all the " +
                "other players who are online at the same time & you can also view them. The online" +
                " player's list automatically keeps on refreshing after 30 seconds. As long as you stay on this page," +
                " you are set as online. To send a play request to any user just click on their names & the play request will be sent(you can only play with 1 player at a time)" +
                " & you will be redirected to the Battle Arena Page. Once the user accepts your request you both will get connected! & First chance will be given to the one who sent the play request. " +
                "You will see the START SPIN button enabled. Press it and then press the STOP SPIN button within 25 seconds. If the spin comes to your favour, you win 1.5 points and the other player losses his/her 2 points & vice-versa. " +
                "Minimum points required to play is 2. You can Earn unlimited Points & can Redeem them for Real cash. These points are the same wallet amount as you can see in your Earn Live section. Any changes in these points will affet your Earn Live's wallet amount equally. " +
                "You can alse Request us to Add Points to your Account by pressing the top right menu option. Note: Any Voilation of our Rules will result into direct accounr suspension. For any help do contact us by swiping the menu button in the top left at the Home Page.")
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setTitle("How to Play!");
        alert.show();
    }

    /**
     * Polls PlayReq every 2000 ms for a request keyed by this player's name, hands the first one
     * found to acceptreq, and stops polling.
     */
    private void searchreq(final String pname){
        handler1 = new Handler();
        handler1.post(run1 = new Runnable() {
            @Override
            public void run() {
                // One read of all of PlayReq on every tick.
                mDatabaseReq.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.hasChild(pname)) {
                            String oname = (String) dataSnapshot.child(pname).child("oname").getValue();
                            String umob = (String) dataSnapshot.child(pname).child("mob").getValue();
                            acceptreq(oname,pname,umob);
                            // Removes the next tick that the postDelayed below has already queued;
                            // the read result normally arrives after run() has returned, so that
                            // post is already pending.
                            handler1.removeCallbacks(run1);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Re-posting is unconditional; only the removeCallbacks above or the lifecycle
                // methods stop the loop.
                handler1.postDelayed(this, 2000);
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops both loops but leaves the presence node in the database; the loops start again
        // only if onStart reaches points() again.
        super.onPause();
        if (myhandler != null) {
            myhandler.removeCallbacks(myrun);
        }
        if (handler1!=null){
            handler1.removeCallbacks(run1);
        }
    }
    @Override
    public void onBackPressed() {
        // super finishes the activity first; the cleanup below still runs. Data is removed only
        // when started is true, so backing out without having sent a request leaves
        // Online/<date>/<name> in place.
        super.onBackPressed();
        final String pname = SharedPreManager.getInstance(getApplicationContext()).getpname();
        if (myhandler != null) {
            myhandler.removeCallbacks(myrun);
        }
        if (handler1!=null){
            handler1.removeCallbacks(run1);
        }
        if(pname!=null){
            if(started){
                mDatabaseReq.child(pname).removeValue();
                mData.child(pname).removeValue();
                // The presence node is deleted only when online() has recorded a bucket at least
                // once.
                if (date != null)
                    mDatabase.child(date).child(pname).removeValue();
            }
        }
    }
}
