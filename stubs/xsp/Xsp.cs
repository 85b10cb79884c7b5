// Stand-in for mono's xsp server with the XSP application listener that
// com.evrebex.server.projectserver.xsp.XspServerProcess talks to (Debian's mono-xsp4 4.2 does not start
// on Debian's mono 6.8: TypeLoadException for Mono.Security.Protocol.Tls). It serves each added ASP.NET
// application with mono's System.Web at http://<address>:<port><vpath>/. The line "<vpath>" and the
// line "<directory>" sent to the add port add (or restart) one; the line "<vpath>" sent to the remove
// port removes it; each answers one line, "OK ..." or "Error: ...". setup.sh builds it with mcs.
//   mono xsp.exe --address 127.0.0.1 --port 7650 --add-port 7651 --remove-port 7652
using System;
using System.Collections;
using System.IO;
using System.Net;
using System.Net.Sockets;
using System.Threading;
using System.Web;
using System.Web.Hosting;

public class Xsp : MarshalByRefObject
{
	static string address = "127.0.0.1", port = "8080";
	static Hashtable hosts = Hashtable.Synchronized(new Hashtable());

	public static void Main(string[] args)
	{
		int addPort = 11000, removePort = 12000;
		for (int i = 0; i + 1 < args.Length; i += 2) {
			if (args[i] == "--address") address = args[i + 1];
			else if (args[i] == "--port") port = args[i + 1];
			else if (args[i] == "--add-port") addPort = int.Parse(args[i + 1]);
			else if (args[i] == "--remove-port") removePort = int.Parse(args[i + 1]);
		}
		HttpListener listener = new HttpListener();
		listener.Prefixes.Add("http://" + address + ":" + port + "/");
		try {
			listener.Start();
			Listen(addPort, true);
			Listen(removePort, false);
		} catch (Exception e) {
			Console.WriteLine("Error: " + e.Message);
			return;
		}
		Console.WriteLine("Listening on port: " + port);
		while (true) {
			HttpListenerContext c = listener.GetContext();
			string path = c.Request.Url.AbsolutePath, app = null;
			foreach (string vpath in new ArrayList(hosts.Keys)) {
				if ((path + "/").StartsWith(vpath) && (app == null || vpath.Length > app.Length))
					app = vpath;
			}
			try {
				if (app == null) {
					c.Response.StatusCode = 404;
				} else {
					StringWriter page = new StringWriter();
					((Xsp) hosts[app]).Process(path.Substring(Math.Min(app.Length, path.Length)), c.Request.Url.Query.TrimStart('?'), page);
					byte[] b = System.Text.Encoding.UTF8.GetBytes(page.ToString());
					c.Response.OutputStream.Write(b, 0, b.Length);
				}
			} catch (Exception e) {
				Console.WriteLine(e);
				c.Response.StatusCode = 500;
			}
			c.Response.Close();
		}
	}

	// Takes the add or remove requests on their port, one per connection
	static void Listen(int controlPort, bool add)
	{
		TcpListener control = new TcpListener(IPAddress.Parse(address), controlPort);
		control.Start();
		new Thread(delegate () {
			while (true) {
				using (TcpClient client = control.AcceptTcpClient()) {
					StreamReader reader = new StreamReader(client.GetStream());
					StreamWriter writer = new StreamWriter(client.GetStream());
					string reply;
					try {
						string vpath = reader.ReadLine().TrimEnd('/') + "/";
						reply = add ? AddApplication(vpath, reader.ReadLine()) : RemoveApplication(vpath);
					} catch (Exception e) {
						reply = "Error: " + e.Message;
					}
					Console.WriteLine(reply);
					writer.WriteLine(reply);
					writer.Flush();
				}
			}
		}).Start();
	}

	static string AddApplication(string vpath, string dir)
	{
		RemoveApplication(vpath);
		dir = Path.GetFullPath(dir);
		// the application's domain loads this host class from the application's bin folder
		string exe = typeof(Xsp).Assembly.Location;
		Directory.CreateDirectory(Path.Combine(dir, "bin"));
		File.Copy(exe, Path.Combine(Path.Combine(dir, "bin"), Path.GetFileName(exe)), true);
		hosts[vpath] = ApplicationHost.CreateApplicationHost(typeof(Xsp), vpath, dir);
		return "OK http://" + address + ":" + port + vpath;
	}

	static string RemoveApplication(string vpath)
	{
		Xsp host = (Xsp) hosts[vpath];
		hosts.Remove(vpath);
		if (host != null)
			host.Unload();
		return "OK " + vpath;
	}

	public void Process(string page, string query, TextWriter output)
	{
		HttpRuntime.ProcessRequest(new SimpleWorkerRequest(page, query, output));
	}

	public void Unload()
	{
		HttpRuntime.UnloadAppDomain();
	}
}
