/*
 * Stand-in for the remote storage API, which can't be had here: hands out a FolderDesktopApp that
 * serves the folder named by the system property desktopapp.dir, one subfolder per account.
 */
package com._4shared.api.servlet.services.DesktopApp

class DesktopAppServiceLocator {

    DesktopApp getDesktopApp() {
        def dir = System.getProperty('desktopapp.dir', new File(System.getProperty('java.io.tmpdir'), 'desktopapp').path)
        new FolderDesktopApp(new File(dir).canonicalFile)
    }
}
