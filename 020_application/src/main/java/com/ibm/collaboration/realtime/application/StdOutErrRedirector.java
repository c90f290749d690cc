/*
 * Background thread that takes over System.out and System.err, sends both into a pipe and appends
 * each line read from it to a log file with a timestamp prefix. The constructor moves an existing
 * log aside to a ".previous" file and creates an empty one. Start the thread to begin redirection
 * and call terminate to stop it; the original streams are restored only when the loop exits.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.icu.text.SimpleDateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class StdOutErrRedirector extends Thread{

    private volatile boolean _running = true;
    final private File _outputFile;

    /**
     * The log lives at path + separator + logFileName, and one older copy is kept with ".previous"
     * appended.
     */
    public StdOutErrRedirector(String path, String logFileName) {
        _outputFile = new File(path + File.separator + logFileName);
        File oldOutputFile = new File(path + File.separator + logFileName);
        File rollFile =
            new File(path + File.separator + logFileName + ".previous");
        // Rotation deletes the previous backup, then renames the current log to take its place, so
        // at most one older log survives.
        if(oldOutputFile.exists()){
            if(rollFile.exists()){
                rollFile.delete();
            }
            oldOutputFile.renameTo(rollFile);
            oldOutputFile.delete();
        }
        try{
            _outputFile.createNewFile();
        }catch(IOException e){
        }
    }

    public void run(){
        SimpleDateFormat sdf =
            new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss]"); //$NON-NLS-1$
        // The pipe and stream swap happen inside run, so anything printed before the thread starts
        // still goes to the original streams.
        PipedOutputStream pipeOut = new PipedOutputStream();
        PipedInputStream pipeIn = new PipedInputStream();

        try{
            pipeOut.connect(pipeIn);
        }catch(IOException e1){
        }
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;

        PrintStream ps = new PrintStream(pipeOut);

        System.setOut(ps);
        System.setErr(ps);

        InputStreamReader isr = new InputStreamReader(pipeIn);
        BufferedReader br = new BufferedReader(isr);

        while(_running){
            try{
                // Polls every 500 ms instead of blocking on readLine, so a terminate call is
                // noticed within about half a second.
                while(_running && !br.ready()){
                    Thread.sleep(500);
                }
                String nextline = null;

                while(br.ready() && (nextline = br.readLine()) != null){
                    // The file is reopened in append mode for each line and closed right after, so
                    // each line reaches disk before the next is read.
                    FileWriter fw = new FileWriter(_outputFile, true);
                    // The prefix is the bracketed month/day/year and 24-hour time, written
                    // directly before the line with no separating space.
                    fw.write(sdf.format(new Date()));
                    fw.write(nextline);
                    fw.write("\r\n"); //$NON-NLS-1$
                    fw.flush();
                    fw.close();
                }
                Thread.sleep(500);
            }catch(InterruptedException e){
            }catch(IOException e){
            }
        }
        // Restoring here means output printed after terminate but before the loop exits is not
        // written to the log file.
        System.setOut(oldOut);
        System.setErr(oldErr);
    }

    public void terminate(){
        // The field is volatile so the running thread sees this change.
        _running = false;
    }
}
