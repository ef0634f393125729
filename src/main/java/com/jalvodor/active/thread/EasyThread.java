/*
 * Runs doBackground on a new thread started in the constructor, then posts the result to the main
 * looper, where onExecuteResult receives it.
 */
package com.jalvodor.active.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 简单后台任务：构造时即启动线程执行 doBackground()，其结果在主线程交给 onExecuteResult()。
 * doBackground() 抛出的异常不在此处理，由调用方自行捕获。
 * @param <T> 结果类型
 */
public abstract class EasyThread<T> {

	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	public EasyThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If doBackground throws, this thread ends here and onExecuteResult is never
				// called.
				final T result = doBackground();
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						onExecuteResult(result);
					}
				});
			}
		}).start();
	}

	/**
	 * 在后台线程中执行。
	 */
	protected abstract T doBackground();

	/**
	 * 在主线程中接收 doBackground() 的结果。
	 */
	protected abstract void onExecuteResult(T result);
}
