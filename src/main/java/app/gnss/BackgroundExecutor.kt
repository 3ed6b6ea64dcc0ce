/*
 * Holds one shared executor with a single worker thread and an unbounded queue, so submitted tasks
 * run one at a time in submission order.
 */
package app.gnss

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object BackgroundExecutor {

    val executor: ThreadPoolExecutor =
            ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, LinkedBlockingQueue())
}
