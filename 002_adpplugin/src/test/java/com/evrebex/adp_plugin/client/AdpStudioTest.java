package com.evrebex.adp_plugin.client;

import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.adp_plugin.client.common.AdpRunOutputListener;
import com.evrebex.adp_plugin.client.java.actions.ADPJavaFileActions;
import com.evrebex.adp_plugin.client.java.actions.ADPPackageActions;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.keepalive.KeepAliveClient;
import com.evrebex.client.developer.DevelopmentScreen;
import com.evrebex.client.developer.common.ProcessTab;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.editor.syntax.DefaultSyntaxDocument;
import com.evrebex.editor.syntax.JavaTokenMarker;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The studio signed in as user 7 against a FakeServletServer.
 */
public class AdpStudioTest {

    static final String PF_ADAPTER = "/servlet/com.evrebex.servletadapter.PFAdapter";
    static FakeServletServer server;
    static EvreBex studio;

    @BeforeClass
    public static void signIn() throws Exception {
        server = new FakeServletServer();
        System.setProperty("BaseURL", server.getBaseURL());
        User user = new User();
        user.setId(7);
        server.replies.put("getUser", new ResultObject(user));
        studio = AdpStudio.getInstance(new JPanel(), "7");
        assertTrue(studio.login());
    }

    @Test
    public void startLoadsTheUserAndThePluginNamedByItsProperty() {
        assertEquals(Arrays.asList(new Object[] {PF_ADAPTER, "getUser", new Long(7)}), server.request("getUser"));
        assertEquals(7, EvreBex.getUser().getId());
        System.setProperty("plugin.adp", "com.evrebex.adp_plugin.client.AdpPanel");
        try {
            studio.postLogin();
            studio.postLogin();
        } finally {
            System.clearProperty("plugin.adp");
        }
        assertNotNull(AdpPanel.REFERENCE);
        // AdpPanel.init loads its action class, ADPMenuDevCenter, once
        assertEquals(3, DevelopmentScreen.getInstance().compileRunMenu.getMenuComponentCount());
        assertEquals("Run JUnit Test Case", DevelopmentScreen.getInstance().compileRunMenu.getItem(1).getText());
    }

    @Test
    public void runOutputArrivesOverTheKeepAliveConnection() throws Exception {
        KAResultObject ro = new KAResultObject("Hello 3");
        ro.responseTarget = "com.evrebex.client.developer.RunOutputListener";
        server.keepAliveQueue.add(ro);
        KeepAliveClient.getInstance().addKeepAliveListener("com.evrebex.client.developer.RunOutputListener", AdpRunOutputListener.getInstance(), false);
        ADPMultiTabbedPane tabs = ADPMultiTabbedPane.getActiveInstance();
        for (int i = 0; i < 50 && tabs.getTabCount() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(new Object[] {PF_ADAPTER, "keepAlive", new Long(7)}), server.request("keepAlive"));
        assertEquals("Hello 3", ((ProcessTab) tabs.getComponentAt(0)).getOutputArea().getText());
    }

    static TreePath packagePath() {
        Project project = new Project();
        project.setId(11);
        EvreBex.setProject(project);
        Directory src = new Directory();
        src.setName("java_src");
        src.setDirPath("");
        src.setParentObject(project);
        project.addProjectNode(src);
        NCPackage pkg = new NCPackage();
        pkg.setId(21);
        pkg.setName("test");
        pkg.setParentObject(src);
        src.addProjectNode(pkg);
        return new TreePath(new Object[] {project, src, pkg});
    }

    @Test
    public void aFileOfTheProjectIsOpenedColouredAndSavedOnTheServer() throws Exception {
        TreePath pkgPath = packagePath();
        NCFile ncf = new NCFile();
        ncf.setName("Hello.java");
        ncf.setParentObject(pkgPath.getLastPathComponent());
        ((NCPackage) pkgPath.getLastPathComponent()).addRepositoryNode(ncf);
        TreePath path = pkgPath.pathByAddingChild(ncf);
        AdpEditor editor = new AdpEditor();
        ADPJavaFileActions actions = new ADPJavaFileActions();
        actions.init(EvreBex.getProject(), editor, null);
        server.replies.put("getTextFile", new ResultObject("class Hello {}"));
        server.replies.put("saveTextFile", new ResultObject());

        actions.openFile(path);
        assertEquals(Arrays.asList(new Object[] {PF_ADAPTER, "getTextFile", "PackageFile", new Long(21), "", "Hello.java", new Long(7), new Long(11), "test"}),
            server.request("getTextFile"));
        assertTrue(((DefaultSyntaxDocument) editor.getTextArea().getDocument()).getTokenMarker() instanceof JavaTokenMarker);
        editor.getTextArea().getDocument().insertString(0, "public ", null);
        assertTrue(editor.isModified(ncf));

        actions.saveFile(path);
        assertEquals(Arrays.asList(new Object[] {PF_ADAPTER, "saveTextFile", "PackageFile", new Long(21), "", "Hello.java", new Long(7), new Long(11),
            "public class Hello {}\n", "test"}), server.request("saveTextFile"));
        assertTrue(actions.fileSavedIndicator);
        assertFalse(editor.isModified(ncf));
    }

    @Test
    public void aFileAddedToAPackageIsMadeOnTheServerAndShownInTheTree() {
        TreePath pkgPath = packagePath();
        NCFile made = new NCFile();
        made.setName("World.java");
        server.replies.put("addFile", new ResultObject(made));
        ADPPackageActions actions = ADPPackageActions.getReference();
        actions.init(EvreBex.getProject(), new AdpEditor(), null);

        NCFile file = actions.addFile(pkgPath, "World.java", false);
        assertEquals(Arrays.asList(new Object[] {PF_ADAPTER, "addFile", new Long(11), new Long(7), "test", "World.java"}), server.request("addFile"));
        NCPackage pkg = (NCPackage) pkgPath.getLastPathComponent();
        assertEquals(1, pkg.getChildCount());
        assertSame(file, pkg.getChildAt(0));
        assertSame(pkg, file.getParent());
    }
}
