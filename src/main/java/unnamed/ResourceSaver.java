/*
 * Background writer that drains two shared queues of SoundEvent entries into Assets2.store. Each
 * pass takes at most one entry from each queue, and the thread ends once both are empty. Entries
 * from resourceQueue store data; entries from delayedQueue store delayedData and update
 * Cursor.loaded as progress.
 */
package unnamed;

import com.dorverio.onepiece.ObjectList;

public final class ResourceSaver implements Runnable
{

	public final void run()
	{
		while (resourceQueue.size() > 0 || delayedQueue.size() > 0)
		{
			try
			{
				if (resourceQueue.size() > 0)
				{
					try
					{
						SoundEvent event;
						Assets2.store((event = (SoundEvent) resourceQueue.get(0)).name, event.data);
					}
					catch (Exception exception)
					{
					}
					// The entry is removed even when store throws, so a failing entry cannot block
					// the queue.
					resourceQueue.removeAt(0);
				}

				if (delayedQueue.size() > 0)
				{
					try
					{
						// Progress is counted before this entry is written: a total of 10 with 4
						// waiting gives 6.
						Cursor.loaded = Cursor.total - delayedQueue.size();
						SoundEvent event;
						Assets2.store((event = (SoundEvent) delayedQueue.get(0)).name, event.delayedData);
						Thread.sleep(5L);
					}
					catch (Exception exception)
					{
					}
					delayedQueue.removeAt(0);
				}
			}
			catch (Exception exception)
			{
			}
		}
	}

	public final void start()
	{
		// Each call starts a new thread on this instance.
		new Thread(this).start();
	}

	public static void cinitclone()
	{
		// The lists are made when the class loads; clears sets them to null.
		resourceQueue = new ObjectList();
		delayedQueue = new ObjectList();
	}

	public static void clears()
	{
		resourceQueue = null;
		delayedQueue = null;
	}
	
	static
	{
		Static.regClass(69);
		cinitclone();
	}

	public static ObjectList resourceQueue;
	public static ObjectList delayedQueue;

}
