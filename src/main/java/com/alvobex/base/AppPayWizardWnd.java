/*
 * Drives a modal, SMS-based purchase wizard as a numbered state machine on top of an activity.
 * State 2 counts down a time budget on a worker thread that ticks about every 10 seconds. When the
 * budget runs out, the wizard drops to state 1 and posts a delayed task on the application's
 * handler. States 4 to 10 each show one dialog built by updateDialog from dialog objects held by
 * the application, and pause, resume and button events all go through dispatchEvent to the handler
 * for the current state. Subclasses supply prices, texts, counts and the pay, availability and
 * rollback operations, while the remaining time and the SMS-pending flag persist in a private
 * file.
 */
package com.alvobex.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The activity is also the Runnable that the ticker thread runs.
 */
public abstract class AppPayWizardWnd extends BaseActivity implements DialogInterface.OnClickListener,Runnable{
	/**
	 * Indexed 0 to 4 by getItemName, in the same item order as purchaseTexts.
	 */
	private final static String[] itemNames={"坦克", "时钟", "铁锹", "手雷", "头盔"};
	/**
	 * In state 9, "#1" in each entry is replaced with getPropCount(propsId - 1), so the entry is
	 * picked by propsId - 1.
	 */
	private final static String[] purchaseTexts={"购买#1辆坦克——奖励#1条命","购买#1个时钟——暂停屏幕敌人#1次","购买#1个铁锹——基地暂时加钢板#1次"
		,"购买#1个手雷——屏幕敌人全灭#1次","购买#1个头盔——玩家暂时无敌#1次"};
	/**
	 * Registered as the application's handler in onCreate and cleared in onDestroy.
	 */
	private Handler handler=new WizardHandler(this);
	/**
	 * Posted by postTimeout and removed by cancelTimeout; both remove any queued copy first, so at
	 * most one is pending.
	 */
	private Runnable timeoutTask=new WizardRunnable(this);
	/**
	 * 0 until resetState finishes, 1 when no countdown runs, 2 while counting down, 3 while an SMS
	 * send is pending, and 4 to 10 while the matching dialog shows.
	 */
	int state;
	/**
	 * Set to 1 or 2 when state 10 is entered from that state, so onRetry can return there;
	 * entering 2, or entering 1 from another state, resets it to 0.
	 */
	private int preState;
	/**
	 * 回调标识
	 */
	boolean callBackToShow;
	/**
	 * 短信发送状态
	 */
	private int smsPending;
	/**
	 * 剩余时间毫秒
	 */
	private int remainingMillis;
	/**
	 * 最后一次时间
	 */
	private long lastTickMillis;
	/**
	 * 购买的道具
	 */
	byte propsId;
	private Thread worker;
	/**
	 * Loop flag for run(); stopTicker clears it, and the loop ends after its current sleep.
	 */
	private boolean running;
	private boolean resumed;
	/**
	 * 当前支付类型
	 */
	byte payType;
	
	/**
	 * Seeds a 180000 ms (three minute) budget and no pending SMS, then lets loadState overwrite
	 * them. A pending SMS wins over the countdown, so pending 1 with 50000 ms left still starts in
	 * state 3.
	 */
	private boolean resetState()
	{
		callBackToShow=false;
		
		lastTickMillis=0;
		remainingMillis=180000;
		 
		smsPending=0;
		// setState bypasses transitionTo, so no countdown or timeout side effects fire while
		// starting from 0.
		setState(0);
		setPreState(0);
		loadState();
		if(smsPending!=1)
		{
			if(remainingMillis>0)
				transitionTo(2);
			else
				transitionTo(1);
				
		}
		else
			transitionTo(3);
		
		return true;
	}
	
	
	/**
	 * Charges the time since lastTickMillis against the budget and starts a ticker, or times out
	 * at once if that time used the budget up. resume sets lastTickMillis just before calling, so
	 * the charge is near zero there.
	 */
	private void resumeTimer()
	{
		long now=currentTime();
		if (remainingMillis<=0 || (int)(now-lastTickMillis)>=remainingMillis)
			onTimeout();
		else
		{
			this.remainingMillis=(int)(this.remainingMillis-(now-lastTickMillis));
			lastTickMillis=currentTime();
			startTicker();
		}
	}

	
	/**
	 * Runs on the worker thread. For example, 25000 ms left with 10-second ticks gives 15000, then
	 * 5000, and on the third tick the 10000 ms elapsed reaches 5000, so onTimeout runs.
	 */
	private void tickCountdown()
	{
		long now=currentTime();
		if (remainingMillis<=0 || (int)(now-lastTickMillis)>=remainingMillis)
			onTimeout();
		else
		{
			remainingMillis=(int)(remainingMillis-(now-lastTickMillis));
			lastTickMillis=currentTime();
		}
		
	}
	
	/**
	 * Persists a zero budget so the next resetState starts in state 1.
	 */
	private void onTimeout()
	{	
		stopTicker();
		remainingMillis=0;
		saveState();
		transitionTo(1);
		// Posted after transitionTo because leaving state 2 runs pauseCountdown, whose
		// cancelTimeout would remove an earlier post.
		postTimeout(10000);
		callBackToShow=true;
	}

	
	private void startTicker()
	{
		this.worker=null;
		this.running=true;
		this.worker =new Thread(this);
		worker.start();
	}

	private void stopTicker()
	{
		this.running=false;
	}
	private void tick()
	{
		tickCountdown();
	}

	private long currentTime()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Used when a countdown is paused, when state 1 is left, and when state 6 is paused.
	 */
	private void cancelTimeout()
	{
		stopTicker();
		getApp().getHandler().removeCallbacks(timeoutTask);
	}
	
	private boolean isSending()
	{
		return (smsPending==1);
	}
	
	private int getState() {
		return state;
	}
	
	private int getPreState() {
		return preState;
	}


	/**
	 * payType 2 prices the selected prop; 1 and any other value use the default price.
	 */
	private int getPrice()
	{
	
		if(payType==1)
			return getDefaultPrice();
		else if(payType==2)
			return getPropPrice(propsId);
		else
			return getDefaultPrice();
	}
	

	public static boolean isTestMode() {
		return false;
	}
	
	/**
	 * Writes only when hasEnoughStorage allows. It returns true once both ints are written and the
	 * streams close, and processPayType1 treats false as a failed purchase.
	 */
	private boolean saveState()
	{
		boolean rv = false;
		if (hasEnoughStorage())	
		{
			ObjectOutputStream writer = null;	
			FileOutputStream fos = null;
			try 
			{ 
				fos = openFileOutput("sms_file", Context.MODE_PRIVATE);
				if (fos!=null)
					{
					writer = new ObjectOutputStream(fos);
					// Clamps the field itself, so a negative budget also becomes 0 in memory.
					if(remainingMillis<0)
						remainingMillis=0;
					writer.writeInt(remainingMillis);		
					writer.writeInt(smsPending);		
					rv = true;	
					}
			} 
			catch (FileNotFoundException e) 
			{ 
				e.printStackTrace();
			}
			catch (IOException ex) 
			{ 
				ex.printStackTrace();
			}
			finally
			{ 
				try { 
						if (writer != null)
							writer.close();
						if (null != fos) 
							 fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					rv = false;
				}
			}
		}
		return rv;
	}

	
	
	/**
	 * Reads the ints in the order saveState wrote them. A missing file or read error sets
	 * smsPending to 0, and remainingMillis keeps its earlier or already-read value.
	 */
	private void loadState()
	{
		ObjectInputStream reader = null;	
		FileInputStream fis = null;

		try { 
			
			fis = openFileInput("sms_file");
			if (fis==null)
				smsPending=0;
			else
			{
				reader = new ObjectInputStream(fis);
				remainingMillis=reader.readInt();
				smsPending=reader.readInt();
				// Any value other than 0 or 1 counts as no pending SMS.
				if (smsPending<0||smsPending>1)
					smsPending=0;
			}
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			smsPending=0;
		}
		catch (IOException ex) { 
			ex.printStackTrace(); 
			smsPending=0;
		}
	
		finally
		{ 
			try { 
					if (reader != null)
						reader.close();
					if (null != fis) 
						 fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Acts only in state 6. payType 1 rolls back a selected prop, then clears and persists the
	 * pending flag; other pay types only roll back the prop.
	 */
	final void finishSending() {
		if (getState() == 6) 
		{
			if (payType == 1) 
			{
				if (propsId == 0) 
				{
					smsPending=0;
					saveState();
				} 
				else 
				{
					onPropsRollback(propsId);
					propsId = 0;
					smsPending=0;
					saveState();
				}
			} 
			else 
			{
				onPropsRollback(propsId);
			}
		}
	}

	/**
	 * Marks the SMS pending and persists it before canPay, so a restart during the send comes back
	 * in state 3 through resetState. Every failure clears the flag, persisting that when the write
	 * worked, and shows dialog 8. With a prop selected, it also checks availability and drops the
	 * prop, rolling back only when canPay refuses. Success shows dialog 6 only while still in
	 * state 5.
	 */
	private void processPayType1() {
		smsPending=1;
		if (propsId == 0) {
			if (saveState()) {
				if (canPay(payType, (byte) 0)) {
					if (getState() == 5)
						showStateDialog(6);
				} else {
					smsPending=0;
					saveState();
					showStateDialog(8);
				}
			} else {
				smsPending=0;
				showStateDialog(8);
			}
		} else {
			if (saveState()) {
				if (isPropAvailable(propsId)) {
					if (canPay(payType, (byte) 0)) {
						if (getState() == 5)
							showStateDialog(6);
					} else {
						rollbackPay();
						propsId = 0;
						smsPending=0;
						saveState();
						showStateDialog(8);
					}
				} else {
					propsId = 0; 
					smsPending=0;
					saveState();
					showStateDialog(8);
				}
			} else {
				propsId = 0;
				smsPending=0;
				
				showStateDialog(8);
			}
		}
	}

	/**
	 * Prop purchases leave smsPending untouched. An unavailable prop or a refusal rolls back and
	 * shows dialog 8, and success shows dialog 6 only while in state 9.
	 */
	private void processPayType2() {
		if (isPropAvailable(propsId)) {					
			if (canPay(payType, propsId)) {		
				if (getState() == 9)
					showStateDialog(6);
			} else {
				rollbackPay();
				showStateDialog(8);
			}
		} else {
			rollbackPay();
			showStateDialog(8);
		}
	}

	final void onCanceled() {
		callBackToShow = false;
		showStateDialog(4);
	}

	private void onConfirm() {
		if (payType == 1) 
		{
			processPayType1();
		} 
		else 
		{
			processPayType2();
		}
	}

	/**
	 * Goes to state 1 first, so leaving the dialog state clears propsId and resumes the screen
	 * before the prompt.
	 */
	private void onDeclined() {
		transitionTo(1);
		showRetryPrompt();
	}

	/**
	 * preState is read before transitionTo, which resets it when entering 1 or 2. A pending send
	 * wins. Otherwise it returns to state 1, reposting a due timeout 3 s out, or to state 2 with
	 * the countdown restarted, and any other preState ends in state 1 with the retry prompt.
	 */
	private void onRetry() {
		if (isSending()) {
			transitionTo(3);
		} else if (getPreState() == 1) {
			transitionTo(1);
			if (callBackToShow)
				postTimeout(3000);
		}
		 else  if (getPreState() == 2) {
			transitionTo(2);
			resume();
		} else {
			transitionTo(1);
			showRetryPrompt();
		}
	}

	/**
	 * With 180000 ms left and 30000 ms since the last tick, 150000 remains. lastTickMillis is not
	 * moved here, which is why resume resets it before restarting.
	 */
	private void pauseCountdown() {

		long now = currentTime();
		if ((int) (now - lastTickMillis) < remainingMillis)
			this.remainingMillis = (int) (this.remainingMillis - (now - lastTickMillis));
		else
			remainingMillis = 0;
		cancelTimeout();
	}

	/**
	 * While a timeout callback is due, pause cancels it and resume reposts it 3 s out; returns
	 * false either way.
	 */
	private boolean handleStateOne(int dlg_id, int which_item) {
		switch (dlg_id) {
			case 2:
				if(callBackToShow)
					cancelTimeout();
				break;
			case 3:
				if(callBackToShow)
					postTimeout(3000);
				break;
		}
		return false;
	}

	/**
	 * Replaces any queued timeoutTask so only the latest delay applies; returns true in every
	 * case.
	 */
	boolean postTimeout(long delayTime) {
		getApp().getHandler().removeCallbacks(timeoutTask);
		getApp().getHandler().postDelayed(timeoutTask, delayTime);
		return true;
	}

	private boolean handleStateTwo(int dlg_id, int which_item) {
		switch (dlg_id) {
			case 2:
				pauseCountdown();
				break;
			case 3:
				resume();
				break;
		}
		return false;
	}

	/**
	 * Event 256 is a button click: confirm opens dialog 5 and cancel declines. Pause and resume
	 * return true; other events return false.
	 */
	private boolean handleStateFour(int dlg_id, int which_item) {
		boolean rs = true;
		switch (dlg_id) {
			case 2:
			case 3:
				break;
			case 256:
				switch (which_item) {
					case DialogInterface.BUTTON_POSITIVE:
						showStateDialog(5);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						onDeclined();
						break;
				}
				break;
			default:
				rs = false;
		}
		return rs;
	}

	/**
	 * Confirm pays by the current payType; cancel goes through onRetry.
	 */
	private boolean handleStateFive(int dlg_id, int which_item) {
		boolean rs = true;
		switch (dlg_id) {
			case 2:
			case 3:
				break;
			case 256:
				switch (which_item) {
					case DialogInterface.BUTTON_POSITIVE:
						onConfirm();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						onRetry();
						break;
				}
				break;
			default:
				rs = false;
		}
		return rs;
	}
	
	/**
	 * Pause stops the ticker and timeout, and on channel 3 also finishes the send. Resume reshows
	 * the progress dialog while still in state 6.
	 */
	private boolean handleStateSix(int dlg_id, int which_item) {
		boolean rs = true;
		switch (dlg_id) {
			case 2: 
				cancelTimeout();
				if(getChannel()==3)
		 			finishSending();
				break;
			case 3:
				if (getState()==6)
					this.showStateDialog(6);
				
				 if(getChannel()==3)
		 	 			sendDialogVisible(false);
				break;
			default:
					rs = false;
		}

		return rs;
	}
	

	/**
	 * Either button leads to onRetry.
	 */
	private boolean handleStateSeven(int dlg_id, int which_item) {
		boolean rs = true;
		switch (dlg_id) {
			case 2:
			case 3:
				break;
			case 256:
				switch (which_item) {
					case DialogInterface.BUTTON_POSITIVE:
						onRetry();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						onRetry();
						break;
				}
				break;
			default:
				rs = false;
		}

		return rs;
	}

	/**
	 * Dialog 8 follows every failure in processPayType1 and processPayType2; either button leads
	 * to onRetry.
	 */
	private boolean handleStateEight(int dlg_id, int which_item) {
		boolean rs = true;
		switch (dlg_id) {
			case 2:
			case 3:
				break;
			case 256:
				switch (which_item) {
					case DialogInterface.BUTTON_POSITIVE:
						onRetry();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						onRetry();
						break;
				}
				break;
			default:
				rs = false;
		}
		return rs;
	}

	/**
	 * Dialog 9 buys a prop while a send is pending, with payType already set to 2 by
	 * showStateDialog.
	 */
	private boolean handleStateNine(int dlg_id, int which_item) {
		boolean rs = true;
		switch (dlg_id) {
			case 2:
			case 3:
				break;
			case 256:
				switch (which_item) {
					case DialogInterface.BUTTON_POSITIVE:
						onConfirm();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						onRetry();
						break;
				}
				break;
			default:
				rs = false;
		}

		return rs;
	}

	
	/**
	 * 按当前状态分发事件：2、3 为 pause/resume 事件，256 为对话框按钮点击
	 */
	private boolean dispatchEvent(int dlg_id, int which_item) {
		boolean rs = false;
		// Event 2 marks the activity paused and 3 marks it resumed, before the state handler runs.
		if(dlg_id==2)
			resumed=false;
		if(dlg_id==3)
			resumed=true;
			
		// States 0 and 3 have no handler, so events there return false.
		switch (getState()) {
			case 1:
				rs = handleStateOne(dlg_id, which_item);
				break;
			case 2:
				rs = handleStateTwo(dlg_id, which_item);
				break;
			case 4:
				rs = handleStateFour(dlg_id, which_item);
				break;
			case 5:
				rs = handleStateFive(dlg_id, which_item);
				break;
			case 6:
				rs = handleStateSix(dlg_id, which_item);
				break;
			case 7:
				rs = handleStateSeven(dlg_id, which_item);
				break;
			case 8:
				rs = handleStateEight(dlg_id, which_item);
				break;
			case 9:
				rs = handleStateNine(dlg_id, which_item);
				break;
			case 10:
				rs = handleStateTen(dlg_id, which_item);
				break;
		}
		return rs;
	}

	/**
	 * Confirm opens dialog 5, keeping payType 1 and the selected propsId.
	 */
	private boolean handleStateTen(int dlg_id, int which_item) {
		boolean rs = true;
		switch (dlg_id) {
			case 2:
			case 3:
				break;
			case 256:
				switch (which_item) {
					case DialogInterface.BUTTON_POSITIVE:
						this.showStateDialog(5);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						onRetry();
						break;
				}
				break;
			default:
				rs = false;
		}

		return rs;
	}


	/**
	 * Dialogs 4 and 10 pick payType 1 (4 also clears the prop), and 9 picks payType 2. This
	 * happens before updateDialog because getPrice reads both values.
	 */
	void showStateDialog(int state) {

		if (state < 4 || state > 10)
			return;

		if (state == 4 || state == 10) 
		{
			payType = 1;
			if (state == 4)
				propsId = 0;
		} 
		else if (state == 9) 
		{
			payType = 2;
		}
		updateDialog(state);

		// Opening a purchase dialog from a non-dialog state pauses the screen under it.
		if (((getState() == 3) || (getState() == 2) || (getState() == 1))
				&& ((state == 4) || (state == 9) || (state == 10))) 
		{
			onScreenPause();
		}
		transitionTo(state);
		// updateDialog creates no dialog for 6, so a non-cancelable spinner takes its place.
		if (state == 6) 
		{
			ProgressDialog pb = new ProgressDialog(this);
			pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pb.setTitle("系统提示");
			pb.setMessage("正在发送短信，请稍后！");
			pb.setIcon(android.R.drawable.ic_dialog_info);
			pb.setIndeterminate(false);
			pb.setCancelable(false);
			setDialog(pb);
		}

		// Back and outside touches cannot dismiss any wizard dialog.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new WizardKeyListener(this));
		getDialog().show();

	}

	/**
	 * Wraps setState with exit and entry effects. For example, 2 to 10 records preState 2 and
	 * banks the countdown; a later 10 to 2 clears preState and propsId and resumes the screen.
	 */
	void transitionTo(int state) 
	{
		if (getState() == 2 || (getState() == 1)) 
		{
			if (state == 10)
				setPreState(getState());
		}
		if (state == 2 || 
			((state == 1) && getState()!=state)) 
		{
			setPreState(0);
		}
		if (getState() == 1 && state !=1 && callBackToShow)
			cancelTimeout();
		if (getState() == 2 && state !=2)
			pauseCountdown();
		
		int old=getState();
		
		setState(state);
		
		// Closing any dialog state into states 1 to 3 forgets the prop and resumes the paused
		// screen.
		if((old>=4)
		 &&(old<=10))
			
		{
			switch(getState())
			{
			  
				case 1:
				case 2:
				case 3:
					propsId=0;
					onScreenResume();
					break;
			}
			
		}

	}
	
	private void setState(int state) {
		this.state = state;
	}
	private void setPreState(int preState) {
		this.preState = preState;
	}
	
	/**
	 * Formats the price before dismissing the old dialog. Texts come from getMessageText(state -
	 * 4), so states 4 to 10 map to 0 to 6. All buttons are reset first so no listener from an
	 * earlier dialog survives.
	 */
	private String updateDialog(int state) {
		String old = String.valueOf(getPrice());
		if ((getDialog() != null) && getDialog().isShowing())
			getDialog().dismiss();
		setDialog(null);
		String msgText = null;
		if ((state < 4) || (state > 10))
			;
		else {
			if (state == 7) 
			{
				msgText = getMessageText(state - 4);
				// payType 1 keeps the text up to and including the first full-width '！', and
				// payType 2 keeps the rest. Without that mark, payType 1 gets an empty text and
				// payType 2 gets all of it.
				if (payType == 1)
					msgText = msgText.substring(0, msgText.indexOf('！') + 1);
				else if (payType == 2)
					msgText = msgText.substring(msgText.indexOf('！') + 1);
			}
			else if (state==9)
			{
				// propsId must be 1 to 5 here. For example, propsId 2 fills the second text with
				// getPropCount(1) and puts it above the message.
				String purchase=purchaseTexts[propsId-1].replace("#1",String.valueOf(getPropCount(propsId-1)));
			
				msgText = purchase+"\n"+getMessageText(state - 4);
			
			}
			else
				msgText = getMessageText(state - 4);
		}

		getDialogBuilder().setPositiveButton(null, null);
		getDialogBuilder().setNegativeButton(null, null);
		getDialogBuilder().setNeutralButton(null, null);

		switch (state) 
		{
		case 4:
			// '#' becomes the price, for example getDefaultPrice() under payType 1.
			msgText = msgText.replace("#",old);
			getDialogBuilder().setPositiveButton("确定", this);
			getDialogBuilder().setNegativeButton("取消", this);
			break;
		case 5:
		case 9:
			msgText = msgText.replace("#", old);
			getDialogBuilder().setPositiveButton("确定", this);
			getDialogBuilder().setNegativeButton("取消", this);
			break;
		case 10:
			// With propsId 2, '#1' becomes getPropCount(1) and '#2' becomes getPropPrice(2).
			msgText = msgText.replace("#1",
					String.valueOf(getPropCount(propsId - 1)))
					.replace("#2", String.valueOf(getPropPrice(propsId)));
			getDialogBuilder().setPositiveButton("确定", this);
			getDialogBuilder().setNegativeButton("取消", this);
			break;
		case 6:
			getDialogBuilder().setPositiveButton(null, null);
			getDialogBuilder().setNegativeButton(null, null);
			break;
		// Dialogs 7 and 8 get only a confirm button.
		default:
			getDialogBuilder().setPositiveButton("确定", this);
			break;
		}

		if (state != 6) 
		{
			getDialogBuilder().setMessage(msgText);
			setDialog(getDialogBuilder().create());
		}
		return msgText;
	}


	
	protected abstract int getPropPrice(byte index);

	protected abstract int getDefaultPrice();

	
	public abstract String getMessageText(int state);
	

	public void setDialogBuilder(AlertDialog.Builder builder) {
		getApp().setDialogBuilder(builder);
	}

	public void setDialog(AlertDialog dialog) {
		getApp().setDialog(dialog);
	}

	public void sendDialogVisible(boolean bToShow)
	{

		if(bToShow)
			getApp().getHandler().sendEmptyMessage(88888);
		else
			getApp().getHandler().sendEmptyMessage(55555);
	}
	public abstract boolean canPay(byte payType, byte propId);

	public abstract int getPropCount(int propIndex);

	protected abstract void doPay();
	/**
	 * 道具是否可用
	 * @param propId
	 * @return
	 */
	protected abstract boolean isPropAvailable(int propId);
	/**
	 * 回滚付款状态
	 */
	protected abstract void rollbackPay();

	/**
	 * The default ignores the id; subclasses may override it per prop.
	 */
	protected void onPropsRollback(int propsId) {
		rollbackPay();
	}
	/**
	 * 支付对话框打开，暂停当前界面
	 */
	protected abstract void onScreenPause();

	/**
	 * which becomes propsId directly. In state 3 the prop goes through dialog 9 by payType 2, so
	 * which must be 1 to 5; otherwise dialog 10 offers it by payType 1.
	 */
	public void onPropSelected(int which) {
		if (getState() != 3) 
		{
			this.propsId = (byte) which; 
			showStateDialog(10);
			
		} 
		else 
		{
			this.propsId = (byte) which;  
			showStateDialog(9);
		} 
	}

	/**
	 * which must be 0 to 4.
	 */
	public String getItemName(int which) {
		return itemNames[which];
	}

	/**
	 * 支付对话框关闭，当前界面继续
	 */
	protected abstract void onScreenResume();
	/**
	 * 显示支付失败请求重试 
	 */
	protected abstract void showRetryPrompt();

	public void dismissDialog() {
		getApp().getHandler().sendEmptyMessage(66666);
	}

	protected AlertDialog.Builder getDialogBuilder() {
		return getApp().getDialogBuilder();
	}

	public AlertDialog getDialog() {
		return getApp().getDialog();
	}
	
	public void onInit()
	{
		// Every wizard dialog is built from the application's shared builder.
		getApp().initDialog(this);
	}

	/**
	 * Any running ticker is flagged to stop first. The wizard then enters state 3 if a send is
	 * pending, state 1 when no time is left, or state 2 with the countdown restarted from now.
	 */
	public void resume()
	{
		
		stopTicker();
		if  (isSending())
		{
			transitionTo(3);
			return;
		}
		if (remainingMillis<=0)
		{
			transitionTo(1);
		}	
		else
		{
			transitionTo(2);
			lastTickMillis=currentTime();
			resumeTimer();
		}
	}
	/**
	 * 处理resume事件
	 * @return
	 */
	protected boolean onResumeEvent()
	{
		 return dispatchEvent(3,0);
	}
	/**
	 * 处理pause事件
	 * @return
	 */
	protected boolean onPauseEvent()
	{
		 return dispatchEvent(2,0);
	}

	/**
	 * Buttons set by updateDialog report here as event 256.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dispatchEvent(256, which);
	}
	/**
	 * The handler and activity are registered with the application before onInit builds the
	 * dialog. resetState and resume then restore the countdown or pending send from the file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.v("ISMSPROXY","onCreate");
		getApp().setHandler(handler);
		getApp().setActivity(this);
		onInit();
		resumed=false;
		resetState(); 
		resume();
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("ISMSPROXY", "onDestroy");
		
		// Clears the handler, dialog and builder held through the application.
		getApp().setHandler((Handler)null);if ((getDialog() != null) && getDialog().isShowing())
			getDialog().dismiss();
		setDialog(null);
		setDialogBuilder(null);

	}

	/**
	 * Android calls this after onCreate, so these values override the state chosen by resetState.
	 * setState skips transitionTo's effects, and showStateDialog returns at once outside 4 to 10.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.v("ISMSPROXY", "onRestoreInstanceState");
		setState(savedInstanceState.getInt("ISMSPROXY_GetState"));
		setPreState(savedInstanceState.getInt("ISMSPROXY_GetPreState"));
		payType = savedInstanceState.getByte("m_CurPayType");
		propsId = savedInstanceState.getByte("m_PropsID");
		callBackToShow= savedInstanceState.getBoolean("m_CallBackToShow");
	
		switch (getState()) 
		{
			case 1:
				 if(callBackToShow)
						postTimeout(10000);
				break;
			default:
				showStateDialog(getState());
				break;
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State 1 posts the timeout and flags it so restore reposts it; state 2 writes the
		// remaining time to the file.
		switch (getState()) 
		{
			case 1:
				postTimeout(10000);
				callBackToShow=true;
				break;
			case 2:
				saveState();
				break;
		}

		outState.putInt("ISMSPROXY_GetPreState", getPreState());
		outState.putInt("ISMSPROXY_GetState", getState());
		outState.putByte("m_CurPayType", payType);
		outState.putByte("m_PropsID", propsId);
		outState.putBoolean("m_CallBackToShow",callBackToShow);
		
	}


	@Override
	public void run() 
	{
				while(running)
				{
					
					long start=System.currentTimeMillis();
					tick();
					long now=System.currentTimeMillis();
					// Sleeps for the rest of a 10-second period, so a 200 ms tick is followed by
					// 9800 ms of sleep.
					if(now-start<10000)
						try {
							Thread.sleep(10000-(now-start));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
				
	}

}
