/*
 * Prints a message, then keeps overwriting the last console character with an asterisk until stop
 * is called from another thread.
 */
package com.tormevo.sanctuary.lm.ui;

class ProgressSpinner implements Runnable
{
    /**
     * Volatile so the run loop sees the change made by stop.
     */
    private volatile boolean running = true;

    public ProgressSpinner(String message)
    {
        System.out.print(message);
    }

    public void run()
    {
        while(running)
        {
            // The backspace replaces the previous character.
            System.out.print("\b*");
            try
            {
                Thread.currentThread().sleep(1);  // blink the cursor a bit
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void stop()
    {
        running = false;
    }
}
