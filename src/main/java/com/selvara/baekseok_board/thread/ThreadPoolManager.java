/*
 * Holds two shared executors: a fixed pool of seven threads and a single-thread pool, each with an
 * unbounded queue that the submit methods trim themselves. submit feeds the pool, while
 * submit_single and submit_onlyOne feed the single thread. shutdownNow stops one executor and
 * swaps in a fresh one, so later submits still work.
 */
package com.selvara.baekseok_board.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager
{
	public enum ThreadPoolType
	{
		Multi, Single
	}
	
	private static final int MAX_THREAD = 7;
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(MAX_THREAD,MAX_THREAD,0L,TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	
	private static ThreadPoolExecutor executor_single = new ThreadPoolExecutor(1,1,0L,TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	
	public static void submit(Runnable thread)
	{
		// With seven tasks waiting, the head is removed first, so the queue stays at seven after
		// this submit.
		if(executor.getQueue() != null && executor.getQueue().size() >= MAX_THREAD)
		{
			// drop the oldest waiting task when the queue is full
			executor.getQueue().poll();
		}
		executor.submit(thread);
	}
	
	public static void shutdownNow(ThreadPoolType type)
	{
		switch(type)
		{
		case Multi:
			executor.shutdownNow();
			executor = new ThreadPoolExecutor(MAX_THREAD,MAX_THREAD,0L,TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
			break;
		case Single:
			executor_single.shutdownNow();
			executor_single = new ThreadPoolExecutor(1,1,0L,TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
			break;
		}
	}
	
	public static void submit_single(Runnable thread)
	{
		// Clears every waiting task so only the newest waits behind the one running; the running
		// task is not stopped.
		if(executor_single.getQueue() != null && executor_single.getQueue().size() >= 1)
		{
			executor_single.getQueue().clear();
		}
		executor_single.submit(thread);
	}
	
	public static void submit_onlyOne(Runnable thread)
	{
		// Unlike submit_single, this ignores the new task while any task is waiting.
		if(executor_single.getQueue() != null && executor_single.getQueue().size() > 0)
		{
			return;
		}
		executor_single.submit(thread);
	}
}
