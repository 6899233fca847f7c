/*
 * Runs a countdown through a Handler. start fixes an end time on the elapsed-realtime clock. Each
 * handled message then finishes, waits out a final partial interval, or calls onTick and schedules
 * the next message. start, cancel and message handling all lock the instance, and the mCancelled
 * flag stops a message that was already dispatched.
 */
package ellevel.diandudemo.unit;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public abstract class CountDownTimer2 {

    private final long mMillisInFuture,mCountdownInterval;


    private long mStopTimeInFuture ;
    private boolean mCancelled = false ;
    private static final int MSG = 1;

    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.mMillisInFuture = millisInFuture;
        this.mCountdownInterval = countDownInterval;
        Log.i("TestContDown","构造函数");
    }

    public final synchronized void cancel(){
        Log.i("myTest1225","oncancle");
        mCancelled = true;
        mHandler.removeMessages(MSG);

    }

    public final synchronized CountDownTimer2 start() {
        mCancelled = false;
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture ;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished) ;

    public abstract void onFinish() ;


    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * timer, and all callbacks run on that thread.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer2.this) {
                Log.i("TestContDown","handleMessage");
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    Log.i("TestContDown","handleMessage 1");
                    onFinish();
                }else if (millisLeft < mCountdownInterval) {
                    Log.i("TestContDown","handleMessage 2");
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    Log.i("TestContDown","handleMessage 3");
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime() ;


                    while (delay < 0) delay += mCountdownInterval ;

                    sendMessageDelayed(obtainMessage(MSG), delay);

                }

            }
        }
    };

}
