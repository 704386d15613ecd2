package shared

import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList

import org.junit.Test

import static org.junit.Assert.assertEquals

class QueueManagerTest {

    @Test
    void tasksRunLowerPriorityFirstOnceAndNotWhenCancelled() {
        def queues = QueueManager.instance
        def gate = new CountDownLatch(1)
        def end = new CountDownLatch(1)
        def ran = new CopyOnWriteArrayList()
        def task = { priority, name -> new QueueManager.PriorityItem(priority, name) { void run() { gate.await(); ran << name } } }
        def high = task(5, 'high')
        def dropped = task(2, 'dropped')
        try {
            // four tasks keep four of the five threads, so the others run one at a time
            (1..4).each { queues.upload(new QueueManager.PriorityItem(-2, it) { void run() { end.await() } }) }
            queues.upload(task(-1, 'first'))
            Thread.sleep(200)
            // the pool is full, so the daemon takes 'second' and waits for a free thread
            queues.upload(task(-1, 'second'))
            Thread.sleep(200)
            [high, task(0, 'held'), dropped, task(1, 'low')].each { queues.upload(it) }
            queues.cancelUpload(dropped)
            queues.uploadIfNotInProcess(high)
            gate.countDown()
            Thread.sleep(500)
            assertEquals(['first', 'second', 'held', 'low', 'high'], ran)
        } finally {
            end.countDown()
        }
    }
}
