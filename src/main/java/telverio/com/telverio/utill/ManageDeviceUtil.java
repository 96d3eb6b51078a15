/*
 * Turns a numeric selection into two-byte command writes for a right and a left device, covering
 * training mode, gait mode and a volume setting, each with an on and an off method. Every mode
 * method switches on the same selectCode: 0 to 3 send one lower or upper command pair to a single
 * side, and 4 sends a sequence chosen from the connection flags on SDKUtil and the leg-position
 * flags on SetupUtil. Sequences are spaced by nesting Handler.postDelayed calls 1000 ms apart, so
 * each send schedules the next one from inside its own runnable. The single shared instance also
 * stores an intensity and a volume value through plain getters and setters.
 */
package telverio.com.telverio.utill;

import android.os.Handler;

import telverio.com.telverio.constants.uuiddata.ControlDeviceCommands;

/**
 * Holds no connection state of its own. Every send goes through SDKUtil.getInstance() and every
 * position check goes through SetupUtil.getInstance(), so the only state kept here is the pair of
 * int fields below. The mode methods return void and report nothing back, so a caller cannot tell
 * from the call which branch ran or whether anything was sent.
 */
public class ManageDeviceUtil {

    /**
     * Created eagerly during class initialization, which the JVM performs once under its own lock,
     * so getInstance needs no synchronization and never returns null. Nothing in this class
     * reassigns the field.
     */
    private static ManageDeviceUtil ourInstance = new ManageDeviceUtil();
    /**
     * Stored as given, with no range check. As an int field it starts at 0, so it reads 0 until
     * setIntensity is called. Because the instance is shared, a value set by one caller is what
     * every other caller reads.
     */
    private int intensity;
    /**
     * Kept the same way as intensity: any int is accepted, and it reads 0 until setVolumeData
     * runs.
     */
    private int volumeData;

    /**
     * Every call returns the one object made above, so state set through one reference is visible
     * through every other reference.
     */
    public static ManageDeviceUtil getInstance() {
        return ourInstance;
    }


    /**
     * Sends the training-mode "on" pair, MODE1_ON followed by MODE2_ON in one two-byte array, to
     * the targets picked by selectCode. The side travels only as the string "right" or "left";
     * lower versus upper is carried only by which constants go into the array. Code 4 creates
     * Handlers with the no-argument constructor, which binds to the calling thread's Looper. The
     * call must therefore come from a thread that has a Looper, such as the main thread, or the
     * Handler constructor throws.
     */
    public void getTrainingModeOn(int selectCode) {
        // The codes map as follows: 0 is lower right, 1 is lower left, 2 is upper right, 3 is
        // upper left, and 4 is a timed sequence built from the current flags. Any other value
        // sends nothing.
        switch (selectCode) {
            // A single immediate send. No connection or position flag is checked here, so the
            // command is handed to SDKUtil whatever the right side's status flag says.
            case 0:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON}, "right");
                break;

            // Same lower pair as case 0, but addressed to "left". getNotification() is fetched
            // fresh for every send rather than cached in this class.
            case 1:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                "left");
                break;
            // Switches to the upper constants while keeping the side string "right". Cases 0 and 2
            // therefore address the same side and differ only in the bytes.
            case 2:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_ON},
                                "right");
                break;

            // Upper pair to "left". Together with cases 0 to 2, this covers each of the four
            // lower/upper and right/left combinations exactly once.
            case 3:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_ON},
                                "left");
                break;

            // Sends to several targets in turn. The branch depends on which sides report as
            // connected and, when both do, on which leg positions are set. All of these flags are
            // read once, now, before any delay starts. The delayed runnables send unconditionally,
            // so a flag that changes during the next few seconds does not stop steps that are
            // already scheduled.
            case 4:
                // Both status flags are true, so the leg positions decide how many targets are
                // sent to. This test comes first, so with both sides connected the single-side
                // branches further down are never reached, even when no position combination
                // matches.
                if (SDKUtil.getInstance().isDeviceLeftStatus() && SDKUtil.getInstance().isDeviceRightStatus()) {

                    // The combinations are tested from the most positions to the fewest, and every
                    // one of them requires both lower right and lower left. The order matters:
                    // both three-position tests are subsets of this four-position test, so if
                    // either came first, a fully set-up pair would match it and the last target
                    // would never be sent. If lower right or lower left is false, nothing matches
                    // and case 4 sends nothing at all.
                    if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition()
                            && SetupUtil.getInstance().isUpperLeftLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                        "right");

                        // Each later target is scheduled from inside the runnable of the one
                        // before it, so the delays add up. Lower right goes at 0 ms, lower left at
                        // about 1000 ms, upper right at about 2000 ms and upper left at about 3000
                        // ms after the call. The method returns right after posting this first
                        // runnable, not after the sequence finishes.
                        new Handler().postDelayed(new Runnable() {
                            // Runs on the Looper thread of the Handler created just above, which
                            // is the thread that called getTrainingModeOn.
                            @Override
                            public void run() {
                                //Lower Left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                                "left");

                                // A new Handler is built inside the runnable. Because this code
                                // already runs on the caller's Looper thread, the next step is
                                // queued on that same thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //Upper Right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_ON},
                                                        "right");

                                        // Last step of the four-target chain, and nothing is
                                        // scheduled after it. The Handler objects are not stored
                                        // anywhere, so queued steps run on their own schedule
                                        // regardless of later calls into this class.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //Upper Left
                                                SDKUtil.getInstance().
                                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_ON},
                                                                "left");

                                            }
                                        }, 1000);

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        // Leaves the switch at once. This has the same effect as reaching the
                        // break at the end of case 4, because the branches below are alternatives
                        // of this if.
                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition()
                            && SetupUtil.getInstance().isLowerLeftLegPosition()) {
                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                        "right");

                        // Three-target chain: lower right at 0 ms, lower left at about 1000 ms and
                        // upper right at about 2000 ms. Upper left must be false here, since the
                        // four-position test failed while this test's three flags all hold.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Lower Left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                                "left");

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //Upper Right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_ON},
                                                        "right");

                                    }
                                }, 1000);

                            }
                        }, 1000);
                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperLeftLegPosition() &&
                            SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                        "right");

                        // Reached only when upper right is false, because otherwise an earlier
                        // test would have matched. Example: with LR, UL and LL true and UR false,
                        // the first two tests fail and this one matches. Lower right goes at 0 ms,
                        // lower left at about 1000 ms, then the upper pair to "left" at about 2000
                        // ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Lower Left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                                "left");

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //Upper Left
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_ON},
                                                        "left");


                                    }
                                }, 1000);

                            }
                        }, 1000);
                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {


                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                        "right");

                        // Both upper flags are necessarily false here: with both lower flags set,
                        // a true upper flag would have matched an earlier test. Two sends go out,
                        // about 1000 ms apart.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Lower Left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                                "left");

                            }
                        }, 1000);
                        break;

                    }

                } else if (SDKUtil.getInstance().isDeviceLeftStatus()) {

                    //Lower left
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                    "left");

                    // Only the left flag is true. Lower left goes at once and upper left about
                    // 1000 ms later. Leg positions are not consulted on this path, so the upper
                    // command is sent whatever the upper-left position flag says.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //upper left
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_ON},
                                            "left");

                        }
                    }, 1000);

                } else if (SDKUtil.getInstance().isDeviceRightStatus()) {
                    //Lower right
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_ON},
                                    "right");

                    // Right-only counterpart of the left branch: lower right now, upper right
                    // about 1000 ms later. When neither status flag is true, no branch runs and
                    // case 4 sends nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Upper Right
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_ON},
                                            "right");

                        }
                    }, 1000);

                }
                // Reached after either single-side branch, or when no connection branch matched.
                break;

            // Any other selectCode, including negative values, is ignored silently, with no
            // exception and no return value.
            default:
                break;
        }
    }

    /**
     * Mirror of getTrainingModeOn using the _OFF constants. It has the same selectCode meanings,
     * the same branch order and the same 1000 ms spacing, so the off commands for code 4 go out in
     * the same target order as the on commands. It has the same Looper requirement for code 4.
     */
    public void getTrainingModeOff(int selectCode) {

        // Each single-target case sends MODE1_OFF and MODE2_OFF together in one array, in that
        // order.
        switch (selectCode) {
            // Sends only the lower off pair to "right". An upper target on that side is left as it
            // was.
            case 0:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                "right");
                break;

            // Lower off pair to "left"; no status flag is checked before sending.
            case 1:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                "left");
                break;
            // Upper off pair to "right". This differs from case 0 only in the constants chosen.
            case 2:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_OFF},
                                "right");
                break;

            // Upper off pair to "left".
            case 3:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_OFF},
                                "left");
                break;

            // The connection and position flags are read at this moment, not when the matching
            // on-sequence ran. If they changed in between, the branch chosen here can cover a
            // different set of targets than the one switched on.
            case 4:
                if (SDKUtil.getInstance().isDeviceLeftStatus() && SDKUtil.getInstance().isDeviceRightStatus()) {


                    // Same test ladder as the on method, from four positions down to two. Keeping
                    // both ladders identical keeps on and off addressing the same targets for the
                    // same flags.
                    if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition()
                            && SetupUtil.getInstance().isUpperLeftLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                        "right");

                        // Lower left goes about 1000 ms after the immediate lower-right send. The
                        // inner posts then add upper right at about 2000 ms and upper left at
                        // about 3000 ms, so the full off sequence spans roughly three seconds
                        // after the call returns.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                                "left");


                                // Scheduled from inside the previous step, so its 1000 ms counts
                                // from when lower left was sent, not from the original call.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_OFF},
                                                        "right");


                                        // Final off step, for upper left. It is only reached
                                        // through the four-position branch.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                //upper left
                                                SDKUtil.getInstance().
                                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_OFF},
                                                                "left");
                                            }
                                        }, 1000);

                                    }
                                }, 1000);

                            }
                        }, 1000);
                        // Exits the switch after the whole chain has been queued, not after it has
                        // run.
                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                        "right");

                        // Three-target off chain without upper left, at about 0, 1000 and 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                                "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_OFF},
                                                        "right");

                                    }
                                }, 1000);

                            }
                        }, 1000);
                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperLeftLegPosition() &&
                            SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                        "right");

                        // Three-target off chain without upper right. Its third step sends the
                        // upper off pair to "left".
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                                "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper left
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_OFF},
                                                        "left");

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        break;
                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                        "right");

                        // Lower targets only: right now, left about 1000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                                "left");


                            }
                        }, 1000);
                        break;
                    }

                } else if (SDKUtil.getInstance().isDeviceLeftStatus()) {

                    //Lower Left
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                    "left");

                    // Left-only off path: the upper-left off pair follows about 1000 ms after the
                    // lower one, with positions not checked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Upper Left
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_OFF},
                                            "left");

                        }
                    }, 1000);

                } else if (SDKUtil.getInstance().isDeviceRightStatus()) {

                    //Lower right
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_TRAINING_MODE2_OFF},
                                    "right");


                    // Right-only off path; same timing as the left-only path.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Upper Right
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_TRAINING_MODE2_OFF},
                                            "right");

                        }
                    }, 1000);

                }
                // Also reached when neither side reports as connected, in which case nothing was
                // sent.
                break;

            // Unknown codes are dropped silently.
            default:
                break;
        }

    }

    /**
     * Same dispatch as the training methods, but with the GAIT on constants: lower GAIT MODE1_ON
     * and MODE2_ON for lower targets, and the upper GAIT pair for upper targets. Code 4 needs a
     * Looper on the calling thread, like the other methods.
     */
    public void getGaitModeOn(int selectCode) {

        // Codes 0 to 3 send once and return at once. Only code 4 schedules delayed work.
        switch (selectCode) {
            // Lower gait pair to "right", sent immediately.
            case 0:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "right");
                break;

            // Lower gait pair to "left".
            case 1:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON},
                                "left");
                break;
            // Upper gait pair to "right". The side string is the same as in case 0.
            case 2:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_ON},
                                "right");


                break;

            // Upper gait pair to "left".
            case 3:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_ON},
                                "left");
                break;

            // Picks targets from the flags as they stand at this call. The delayed steps later
            // send without re-checking them.
            case 4:
                // Both sides are connected, so the position ladder below decides the targets. If
                // it matches nothing, case 4 sends nothing.
                if (SDKUtil.getInstance().isDeviceLeftStatus() && SDKUtil.getInstance().isDeviceRightStatus()) {

                    // All four positions are set. This test must stay ahead of the three-position
                    // tests, which it includes.
                    if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition()
                            && SetupUtil.getInstance().isUpperLeftLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {


                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "right");

                        // Starts the chain. Lower left follows at about 1000 ms, upper right at
                        // about 2000 ms and upper left at about 3000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_ON}, "right");


                                        // Innermost post, for upper left. It fires about 3000 ms
                                        // after the call, assuming the Looper is not held up.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //upper left
                                                SDKUtil.getInstance().
                                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_ON},
                                                                "left");

                                            }
                                        }, 1000);

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        // Leaves the switch once the first post is queued.
                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {



                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "right");

                        // Three targets, with upper left unset: lower right, lower left, upper
                        // right, about 1000 ms apart.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_ON}, "right");

                                    }
                                }, 1000);

                            }
                        }, 1000);
                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperLeftLegPosition() &&
                            SetupUtil.getInstance().isLowerLeftLegPosition()) {


                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "right");

                        // Three targets, with upper right unset: lower right, lower left, upper
                        // left.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper left
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_ON}, "left");

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        break;
                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {


                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "right");

                        // Only the two lower targets: right now, left about 1000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "left");


                            }
                        }, 1000);
                        break;

                    }

                } else if (SDKUtil.getInstance().isDeviceLeftStatus()) {


                    //Lower left
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "left");

                    // Left side only: the upper-left gait pair follows the lower one by about 1000
                    // ms, with positions not consulted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //upper left
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_ON}, "left");

                        }
                    }, 1000);

                } else if (SDKUtil.getInstance().isDeviceRightStatus()) {
                    //Lower right
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_ON}, "right");

                    // Right side only: the upper-right gait pair follows about 1000 ms after the
                    // lower one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Upper right
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_ON, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_ON}, "right");

                        }
                    }, 1000);

                }
                // Reached from either single-side branch, or when no side is connected.
                break;


            // Unknown codes send nothing.
            default:
                break;
        }


    }

    /**
     * Gait off counterpart, using the GAIT _OFF constants. The selectCode map, ladder order and
     * 1000 ms spacing match getGaitModeOn, so on and off cover the same targets when the flags are
     * unchanged.
     */
    public void getGaitModeOff(int selectCode) {

        // Codes 0 to 3 each send one off pair immediately.
        switch (selectCode) {
            // Lower gait off pair to "right".
            case 0:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "right");
                break;

            case 1:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF},
                                "left");
                break;
            // Upper gait off pair to "right". As in the other methods, the upper target is told
            // apart only by its bytes.
            case 2:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_OFF},
                                "right");
                break;

            case 3:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_OFF},
                                "left");
                break;

            // Flags are read now. The steps below are queued with fixed delays and do not re-check
            // them.
            case 4:
                if (SDKUtil.getInstance().isDeviceLeftStatus() && SDKUtil.getInstance().isDeviceRightStatus()) {


                    // Four-position test first, so the three-position subsets below cannot capture
                    // a full setup.
                    if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition()
                            && SetupUtil.getInstance().isUpperLeftLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {


                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "right");

                        // Lower left goes about 1000 ms after lower right. The nested posts then
                        // follow at about 2000 ms and about 3000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_OFF}, "right");


                                        // Final off step for upper left, at about 3000 ms.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //upper left
                                                SDKUtil.getInstance().
                                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                                new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_OFF},
                                                                "left");

                                            }
                                        }, 1000);

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "right");

                        // Three-target chain ending with upper right at about 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_OFF}, "right");

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        break;

                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperLeftLegPosition() &&
                            SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "right");

                        // Three-target chain ending with upper left at about 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper left
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_OFF}, "left");

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        break;
                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "right");

                        // Two lower targets only, about 1000 ms apart.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "left");


                            }
                        }, 1000);
                        break;

                    }

                } else if (SDKUtil.getInstance().isDeviceLeftStatus()) {

                    //Lower Left
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "left");

                    // Left side only: lower left now, then upper left about 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Upper Left
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_OFF}, "left");

                        }
                    }, 1000);

                } else if (SDKUtil.getInstance().isDeviceRightStatus()) {

                    //Lower right
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_LOWER_GAIT_MODE2_OFF}, "right");


                    // Right side only: lower right now, then upper right about 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Upper Right
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE1_OFF, ControlDeviceCommands.BNS_BT_UPPER_GAIT_MODE2_OFF}, "right");

                        }
                    }, 1000);

                }
                // Reached when no side is connected as well, with nothing sent.
                break;

            default:
                break;
        }

    }

    /**
     * Volume "on" counterpart, built from byte literals instead of named constants: {11, 48} for
     * lower targets and {10, 48} for upper ones. The second byte is the same in both, so the first
     * byte alone separates lower from upper. The same Looper requirement applies for code 4.
     */
    public void getVolumeOn(int selectCode) {

        switch (selectCode) {
            // Lower right gets {11, 48}, sent once with no status check.
            case 0:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{(byte) 11, (byte) 48}, "right");
                break;

            // Same {11, 48} pair, addressed to "left".
            case 1:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{(byte) 11, (byte) 48},
                                "left");
                break;
            // Upper targets use {10, 48}. This case and case 3 differ from cases 0 and 1 only in
            // that first byte.
            case 2:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{(byte) 10, (byte) 48},
                                "right");
                break;

            // {10, 48} to "left".
            case 3:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{(byte) 10, (byte) 48},
                                "left");
                break;

            // Same branch structure as the mode methods, with the literal pairs in place of
            // constants.
            case 4:
                if (SDKUtil.getInstance().isDeviceLeftStatus() && SDKUtil.getInstance().isDeviceRightStatus()) {


                    // Four positions set: sends {11, 48} right and left, then {10, 48} right and
                    // left, each step about 1000 ms after the one before.
                    if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition()
                            && SetupUtil.getInstance().isUpperLeftLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {


                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{(byte) 11, (byte) 48},
                                        "right");

                        // About 1000 ms after the lower-right send. Its own runnable then queues
                        // the upper sends.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{(byte) 11, (byte) 48},
                                                "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{(byte) 10, (byte) 48},
                                                        "right");


                                        // Upper-left step, at about 3000 ms after the call.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //upper left
                                                SDKUtil.getInstance().
                                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                                new byte[]{(byte) 10, (byte) 48},
                                                                "left");

                                            }
                                        }, 1000);

                                    }
                                }, 1000);

                            }
                        }, 1000);

                    // Leaves the switch once the chain is queued. The later else-if branches are
                    // alternatives and would not run anyway.
                    break;

                } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                    //Lower right
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{(byte) 11, (byte) 48},
                                    "right");

                    // Upper left is unset here. The chain sends {11, 48} to left at about 1000 ms
                    // and {10, 48} to right at about 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            //Lower left
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{(byte) 11, (byte) 48},
                                            "left");


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    //upper right
                                    SDKUtil.getInstance().
                                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                    new byte[]{(byte) 10, (byte) 48},
                                                    "right");

                                }
                            }, 1000);

                        }
                    }, 1000);

                    break;


                } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperLeftLegPosition() &&
                        SetupUtil.getInstance().isLowerLeftLegPosition()) {

                    //Lower right
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{(byte) 11, (byte) 48},
                                    "right");

                    // Upper right is unset here. The third step sends {10, 48} to "left" at about
                    // 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            //Lower left
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{(byte) 11, (byte) 48},
                                            "left");


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    //upper left
                                    SDKUtil.getInstance().
                                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                    new byte[]{(byte) 10, (byte) 48},
                                                    "left");

                                }
                            }, 1000);

                        }
                    }, 1000);

                    break;
                } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {



                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{(byte) 11, (byte) 48},
                                        "right");

                        // Lower targets only: {11, 48} left about 1000 ms after the right send.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{(byte) 11, (byte) 48},
                                                "left");


                            }
                        }, 1000);
                    }
                    // Closes the both-sides path. It is reached after the two-position branch, or
                    // when no position combination matched.
                    break;

                } else if (SDKUtil.getInstance().isDeviceLeftStatus()) {

                    //Lower left


                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{(byte) 11, (byte) 48},
                                        "left");

                        // Left side only: {10, 48} to "left" about 1000 ms after {11, 48}, without
                        // checking positions.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Upper Left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{(byte) 10, (byte) 48},
                                                "left");

                            }
                        }, 1000);
                        // Exits the switch straight after scheduling. The right-only branch below
                        // is an else and would not run anyway.
                        break;

                    } else if (SDKUtil.getInstance().isDeviceRightStatus()) {


                        // Right side only: {11, 48} to "right" now, then {10, 48} about 1000 ms
                        // later, keeping the lower-then-upper order of the other paths.
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{(byte) 11, (byte) 48},
                                        "right");


                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Upper Right
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{(byte) 10, (byte) 48},
                                                "right");

                            }
                        }, 1000);

                    }

                // Also reached when neither side is connected; then nothing is sent.
                break;


            // Unknown codes are ignored.
            default:
                break;
        }

    }

    /**
     * Volume "off" counterpart: {13, 48} for lower targets and {12, 48} for upper ones. Selection,
     * ladder order and 1000 ms spacing match getVolumeOn.
     */
    public void getVolumeOff(int selectCode) {

        switch (selectCode) {
            // Lower right gets {13, 48}, sent immediately.
            case 0:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{(byte) 13, (byte) 48}, "right");
                break;

            // {13, 48} to "left".
            case 1:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{(byte) 13, (byte) 48}, "left");
                break;
            // Upper right gets {12, 48}; only the first byte differs from case 0.
            case 2:
                //only right
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{(byte) 12, (byte) 48}, "right");
                break;

            // {12, 48} to "left".
            case 3:
                //only left
                SDKUtil.getInstance().
                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                new byte[]{(byte) 12, (byte) 48}, "left");
                break;

            // Flags are read once here; the queued steps do not re-check them.
            case 4:
                if (SDKUtil.getInstance().isDeviceLeftStatus() && SDKUtil.getInstance().isDeviceRightStatus()) {


                    // This branch has no break of its own. Control leaves the if-else chain after
                    // queuing the first post and reaches the break at the end of case 4, which has
                    // the same effect.
                    if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition()
                            && SetupUtil.getInstance().isUpperLeftLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {
                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{(byte) 13, (byte) 48}, "right");

                        // Lower left {13, 48} at about 1000 ms. Upper right and upper left {12,
                        // 48} follow at about 2000 ms and about 3000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{(byte) 13, (byte) 48}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{(byte) 12, (byte) 48}, "right");


                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //upper left
                                                SDKUtil.getInstance().
                                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                                new byte[]{(byte) 12, (byte) 48}, "left");

                                            }
                                        }, 1000);

                                    }
                                }, 1000);

                            }
                        }, 1000);


                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{(byte) 13, (byte) 48}, "right");

                        // Upper left is unset here, so the chain ends with {12, 48} to "right" at
                        // about 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{(byte) 13, (byte) 48}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper right
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{(byte) 12, (byte) 48}, "right");

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        // Exits once the three-step chain is queued.
                        break;


                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isUpperLeftLegPosition() &&
                            SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{(byte) 13, (byte) 48}, "right");

                        // Upper right is unset here, so the chain ends with {12, 48} to "left" at
                        // about 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{(byte) 13, (byte) 48}, "left");


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        //upper left
                                        SDKUtil.getInstance().
                                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                        new byte[]{(byte) 12, (byte) 48}, "left");

                                    }
                                }, 1000);

                            }
                        }, 1000);

                        break;
                    } else if (SetupUtil.getInstance().isLowerRightLegPosition() && SetupUtil.getInstance().isLowerLeftLegPosition()) {

                        //Lower right
                        SDKUtil.getInstance().
                                sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                        new byte[]{(byte) 13, (byte) 48}, "right");

                        // Lower targets only: {13, 48} to "left" about 1000 ms after the right
                        // send.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Lower left
                                SDKUtil.getInstance().
                                        sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                                new byte[]{(byte) 13, (byte) 48}, "left");


                            }
                        }, 1000);
                        // Leaves the switch; the single-side branches are alternatives of the
                        // outer if.
                        break;

                    }

                } else if (SDKUtil.getInstance().isDeviceLeftStatus()) {

                    //Lower left
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{(byte) 13, (byte) 48}, "left");

                    // Left side only: {12, 48} follows about 1000 ms after {13, 48}, with
                    // positions not checked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Upper Left
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{(byte) 12, (byte) 48}, "left");

                        }
                    }, 1000);

                } else if (SDKUtil.getInstance().isDeviceRightStatus()) {

                    //Lower right
                    SDKUtil.getInstance().
                            sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                    new byte[]{(byte) 13, (byte) 48}, "right");

                    // Right side only: the same two-step timing, addressed to "right".
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Upper Right
                            SDKUtil.getInstance().
                                    sendNotificationToDevices(SDKUtil.getInstance().getNotification(),
                                            new byte[]{(byte) 12, (byte) 48}, "right");

                        }
                    }, 1000);

                }
                // Ends case 4 for every path, including the four-position branch that has no break
                // of its own and the case where nothing matched.
                break;

            // Unknown codes send nothing.
            default:
                break;
        }

    }


// get set method



    public int getIntensity() {
        // Returns the last value given to setIntensity, or 0 if none has been given.
        return intensity;
    }

    /**
     * Overwrites the shared value without any check. Negative or very large ints are kept as they
     * are.
     */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * Returns the last value given to setVolumeData, or 0 if none has been given.
     */
    public int getVolumeData() {
        return volumeData;
    }

    /**
     * Overwrites the shared value as given, with no range check.
     */
    public void setVolumeData(int volumeData) {
        this.volumeData = volumeData;
    }
}
