/*
 * Runs queued Runnable tasks on two fixed pools of five threads, one for downloads and one for
 * uploads, through a single shared instance. Callers add tasks to a priority queue, and a daemon
 * thread started by the constructor takes the lowest-ordered task and hands it to the matching
 * pool. Queue entries must be Comparable, since the queue orders them by natural ordering.
 * Duplicate checks and cancellation use equals and only see tasks still waiting in a queue.
 */
package shared

import java.util.concurrent.ExecutorService
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**singleton that manages upload / download.
 *  queues are priority based, lower values are taken first.
 *
 *  */
@Singleton(strict = false)
public class QueueManager {
    //todo add an onfinish so we can rerun something after each completes
    PriorityBlockingQueue<Runnable> downloadQueue = new PriorityBlockingQueue<Runnable>()
    /**
     * With no comparator given, adding an element that is not Comparable throws
     * ClassCastException.
     */
    PriorityBlockingQueue<Runnable> uploadQueue = new PriorityBlockingQueue<Runnable>()

    //threads count for queue.

    // a pool with no queue of its own: execute waits for a free thread, so tasks stay in the
    // priority queue until one can run
    ExecutorService downloadPool = new ThreadPoolExecutor(5, 5, 0, TimeUnit.SECONDS, new SynchronousQueue(), { r, e -> e.queue.put(r) } as RejectedExecutionHandler)
    ExecutorService uploadPool = new ThreadPoolExecutor(5, 5, 0, TimeUnit.SECONDS, new SynchronousQueue(), { r, e -> e.queue.put(r) } as RejectedExecutionHandler)

    /**
     * Construction starts the consumer threads, so the lazily created singleton begins draining
     * both queues on the first access to instance.
     */
    private QueueManager() {
        this.startWaitingAndRun()

    }
    private def startWaitingAndRun(){
        // each daemon blocks on its queue and hands every item taken to its pool
        Thread.startDaemon {

            while(!Thread.interrupted()){
                downloadPool.execute(downloadQueue.take())
            }
        }

        Thread.startDaemon {

            while(!Thread.interrupted()){
                uploadPool.execute(uploadQueue.take())
            }
        }
    }


     /**
      * A task already taken by the daemon is no longer in the queue, so it is not found here and
      * can be queued again.
      */
     public void downloadIfNotInProcess(Runnable item) {
        if (!downloadQueue.contains(item))
            downloadQueue.add(item)
     }
     public void download(Runnable item) {
        downloadQueue.add(item)

     }
     public void cancelDownload(Runnable item) {
        // Has no effect once the daemon has taken the task to pass it to the pool.
        downloadQueue.remove(item)

     }

    public void uploadIfNotInProcess(Runnable item) {
        if (!uploadQueue.contains(item))
            uploadQueue.add(item)
    }
    public void upload(Runnable item) {
        uploadQueue.add(item)
    }
    public void cancelUpload(Runnable item) {
        uploadQueue.remove(item)
    }
    //test
    public static void main(String... args) {
        for (def it = 0; it < 10; it++) {
            QueueManager.instance.download(new PriorityItem(it, "name"))
        }

        for (def it = -10; it < 0; it++) {
            QueueManager.instance.download(new PriorityItem(it, "name"))
        }
        def item = new PriorityItem(0, "0n")
        QueueManager.instance.downloadQueue.add(item)
        println " size= ${QueueManager.instance.downloadQueue.size()}"
        println """QueueManager.instance.queue.contains(item) = ${QueueManager.instance.downloadQueue.contains(item)}"""

    }

    public static class PriorityItem implements Runnable, Comparable<PriorityItem> {

        def priority
        def name

        public PriorityItem(priority, name) {
            this.priority = priority
            this.name = name
        }


        /**
         * Lower priority is taken first, so -10 comes before 0. Items with equal priority but
         * different names compare as equal, so their order in the queue is not fixed.
         */
        public int compareTo(PriorityItem o) {

            return priority <=> o.priority
        }

        @Override
        public void run() {
            //sleep for 10 seconds
            TimeUnit.SECONDS.sleep(10)
            println("done ${name} = ${priority}")
        }

        @Override
        boolean equals(o) {
            if (this.is(o)) return true
            if (getClass() != o.class) return false

            PriorityItem that = o

            if (name != that.name) return false
            if (priority != that.priority) return false

            return true
        }

        int hashCode() {
            Integer result
            // For priority 0 the Integer hash is 0, so the result equals the name's hash code.
            result = (priority != null ? priority.hashCode() : 0)
            result = 31 * result + (name != null ? name.hashCode() : 0)
            return result
        }


    }
}
