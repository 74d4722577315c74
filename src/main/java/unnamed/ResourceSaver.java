package unnamed;

import com.dorverio.onepiece.ObjectList;

public final class ResourceSaver implements Runnable
{

	public final void run()
	{
		while (soundQueue.size() > 0 || delayedQueue.size() > 0)
		{
			try
			{
				if (soundQueue.size() > 0)
				{
					try
					{
						SoundEvent event;
						Assets2.store((event = (SoundEvent) soundQueue.get(0)).name, event.data);
					}
					catch (Exception exception)
					{
					}
					soundQueue.removeAt(0);
				}

				if (delayedQueue.size() > 0)
				{
					try
					{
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

	public final void start5()
	{
		new Thread(this).start();
	}

	public static void cinitclone()
	{
		soundQueue = new ObjectList();
		delayedQueue = new ObjectList();
	}

	public static void clears()
	{
		soundQueue = null;
		delayedQueue = null;
	}
	
	static
	{
		Static.regClass(69);
		cinitclone();
	}

	public static ObjectList soundQueue;
	public static ObjectList delayedQueue;

}
