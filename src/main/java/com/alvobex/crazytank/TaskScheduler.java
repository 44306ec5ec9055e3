/*
 * Maps fixed names to runnable task objects, each built with this scheduler, and posts them on a
 * Handler after a delay; rescheduling a name first removes its pending post. It also keeps
 * labelled timing entries in the game's four timedEffects slots, where a null label marks a free
 * slot. shutdown cancels every post and then drops the handler and map, so no other method can be
 * used after it.
 */
package com.alvobex.crazytank;

import android.os.Handler;

import com.alvobex.entity.Record;

import java.util.HashMap;

public class TaskScheduler
{
	final GameScreen game;

	/**
	 * Name to Runnable; scheduleTask and cancelTask must use these exact keys, and unknown names
	 * are ignored.
	 */
	HashMap tasks = null;
	private Handler handler = null;

	public TaskScheduler(GameScreen game)
	{
		this.game = game;
		this.handler = new Handler();
		this.tasks = new HashMap();
		registerTasks();
	}

	private void registerTasks()
	{
		StartGameLoopTask startGameLoop = new StartGameLoopTask(this);
		tasks.put("CrazyTank_StartGameLoop", startGameLoop);
		ShowLevelTask showLevel = new ShowLevelTask(this);
		tasks.put("CrazyTank_ShowLevel", showLevel);
		EnemyBornTask enemyBorn = new EnemyBornTask(this);
		tasks.put("Enemy_Born", enemyBorn);
		PlayerRebornTask playerReborn = new PlayerRebornTask(this);
		tasks.put("Player_ReBorn", playerReborn);
		ShowLevelTimerTask showLevelTimer = new ShowLevelTimerTask(this);
		tasks.put("Timer_CrazyTank_ShowLevel", showLevelTimer);
		EnemyBornTimerTask enemyBornTimer = new EnemyBornTimerTask(this);
		tasks.put("Timer_Enemy_Born", enemyBornTimer);
		UnblockEnemyTask unblockEnemy = new UnblockEnemyTask(this);
		tasks.put("UnBlockEnemy", unblockEnemy);
		UnblockPlayerTask unblockPlayer = new UnblockPlayerTask(this);
		tasks.put("UnBlockPlayer", unblockPlayer);
		UnshovelHawkTask unshovelHawk = new UnshovelHawkTask(this);
		tasks.put("UnShovelTheHawk", unshovelHawk);
	}

	public void shutdown()
	{
		// Has to run before handler is nulled, because cancelTask uses it.
		cancelTask(null);
		handler = null;
		if(tasks != null)
		{
			tasks.clear();
			tasks = null;
		}
	}

	void clearSlot(Record record)
	{
		record.start = 0;
		record.end = 0;
		record.label = null;
	}

	// Stores the entry in the first free of the four slots
	public boolean addTask(long start, String label)
	{
		boolean rc = false;

		do
		{
			// Clears any entry with the same label first, so re-adding a label replaces it instead
			// of taking a second slot; when all four slots are taken nothing is stored and the
			// result is false.
			removeTask(label);
			int i;
			for(i = 0; i < 4; i++)
			{
				if (game.timedEffects[i].label != null) {
					continue;
				}
				game.timedEffects[i].start = start;
				// start comes from the caller, while end is stamped with the game's current time.
				game.timedEffects[i].end = game.currentTimeMillis();
				game.timedEffects[i].label = label;
				rc = true;
				break;
			}
		}
		while(false);

		return rc;
	}
	boolean removeTask(String label)
	{
		boolean rc = false;
		int i = 0;
		do
		{
			for(i = 0; i < 4; i++)
			{
				// Only the first matching slot is cleared; a null label never matches.
				if (game.timedEffects[i].label != null
						&& game.timedEffects[i].label.equals(label))
				{
					clearSlot(game.timedEffects[i]);
					rc = true;
					break;
				}

			}
		}
		while(false);
		return rc;
	}

	public boolean scheduleTask(String name, long delay)
	{
		boolean rc = false;
		do
		{
			Runnable task = (Runnable)tasks.get(name);
			if( task != null)
			{
				// Removing before posting restarts the delay, so at most one post per task is
				// queued.
				handler.removeCallbacks(task);
				handler.postDelayed(task, delay);
				rc = true;
			}
		}
		while(false);
		return rc;
	}

	// A null name cancels every registered task
	public void cancelTask(String name)
	{

		do
		{
			if(name != null)
			{
				Runnable task = (Runnable)tasks.get(name);
				if( task != null)
					handler.removeCallbacks(task);
			}
			else
			{
				// Cancels each registered name in turn through the single-name branch.
				for(java.util.Iterator iterator = tasks.entrySet().iterator(); iterator.hasNext(); cancelTask((String)((java.util.Map.Entry)iterator.next()).getKey()));
			}
		}
		while(false);
	}
}
