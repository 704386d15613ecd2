package shared

import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

import org.junit.Test

import static org.junit.Assert.assertEquals

class QueueManagerTest {

    @Test
    void tasksRunLowerPriorityFirstOnceAndNotWhenCancelled() {
        def queues = QueueManager.instance
        def pool = queues.uploadPool
        def gate = new CountDownLatch(1)
        def ran = new CopyOnWriteArrayList()
        def done = new CountDownLatch(4)
        // the daemon reads the pool before it waits, so the first task still goes to the real
        // pool; the second holds the daemon in execute until the others are queued
        queues.uploadPool = [execute: { Runnable task -> gate.await(); task.run(); done.countDown() }] as ExecutorService
        def task = { priority, name -> new QueueManager.PriorityItem(priority, name) { void run() { ran << name } } }
        def high = task(5, 'high')
        def dropped = task(2, 'dropped')
        try {
            queues.upload(task(-1, 'first'))
            Thread.sleep(200)
            queues.upload(task(-1, 'second'))
            Thread.sleep(200)
            [task(0, 'held'), task(1, 'low'), high, dropped].each { queues.upload(it) }
            queues.cancelUpload(dropped)
            queues.uploadIfNotInProcess(high)
            gate.countDown()
            done.await()
            Thread.sleep(200)
            assertEquals(['first', 'second', 'held', 'low', 'high'], ran)
        } finally {
            queues.uploadPool = pool
        }
    }
}
