/*
 * Holds one eagerly created controller and a static Quartz scheduler. initialize builds that
 * scheduler from config/quartz.properties under the client home and starts it.
 */
package com.sydanor.discoveryclient.Quartz;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;

import java.io.File;

import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class CronController {

        private static final CronController controller = new CronController();
        public static Scheduler scheduler;

        private CronController() {

        }

        public static CronController getInstance() {
            return controller;
        }

        /**
         * Returns null until initialize has assigned the field.
         */
        public static Scheduler getSchedulerInstance() {
            return scheduler;
        }

        /**
         * Any exception is printed and swallowed, so callers see no failure. If getScheduler
         * throws, the field keeps its earlier value; if start throws, it holds an unstarted
         * scheduler.
         */
        public void initialize() {
            try {

                String quartzProperty = DiscoveryUtils.getDiscoveryClientHome()+File.separator+"config"+File.separator+"quartz.properties";

                SchedulerFactory schedulerFactory = new StdSchedulerFactory(quartzProperty);

                scheduler = schedulerFactory.getScheduler();
                scheduler.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }




}
